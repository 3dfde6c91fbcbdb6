package ua.com.calvanor.commons.sqldb.impl.executors;

import java.math.BigDecimal;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

/**
 * <p>Executor that based on {@link SequenceGeneratorQueryExecutor} and caches sequence values.</p>
 * 
 * <p>This executor request new sequences value by {@link SequenceGeneratorQueryExecutor} 
 * and then generate multiple values in memory, reducing the number of requests to the database.</p>
 */
public class SequenceGeneratorCachedQueryExecutor extends SequenceGeneratorQueryExecutor<Long> {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SequenceGeneratorCachedQueryExecutor.class);

	private static final Integer DEFAULT_RANGE = 2;
	
	/**
	 * Cache range. 
	 * <p>By default is {@link SequenceGeneratorCachedQueryExecutor#DEFAULT_RANGE}.</p> 
	 */
	private Integer range = DEFAULT_RANGE;
	
	private Long valueFromBase = null;
	private Long lastValue = null;
	
	private Long multiplicator = null;

	public SequenceGeneratorCachedQueryExecutor(DataSource dataSource) {
		super(dataSource);
	}
	
	@Override
	public synchronized Long selectForObject(Object[] params) throws SQLDBEngineException {

		checkGenerator();
		if (lastValue == null) {
			 // The first value of a block is the database value times the multiplier. With range 2
			 // and a fetched 7, the values run from 700 to 799, and valueFromBase then holds the
			 // block start.
			 lastValue = valueFromBase * getMultiplicatorValue();
			 valueFromBase = lastValue;
		} else {
			lastValue++;
		}
		LOGGER.debug("New sequence value generated = {}", lastValue);
		return lastValue;

	}
	
	private synchronized void checkGenerator() {
		if (valueFromBase == null) {
			valueFromBase = getNextSequenceValue();
		} else {
			// A new database value is fetched once the next value would leave the block. At
			// lastValue 799, 800 - 700 reaches 100. Clearing lastValue makes the caller start the
			// new block.
			if (lastValue != null && (lastValue + 1) - valueFromBase >= getMultiplicatorValue()) {
				valueFromBase = getNextSequenceValue();
				lastValue = null;
			}
		}
		
	}

	private Long getNextSequenceValue() {
		return super.selectForObject(null);
	}

	public synchronized Long getMultiplicatorValue() {
		if (multiplicator == null) {
			// This is 10 to the power of the range. It is computed once, so later setCacheRange
			// calls do not change it.
			multiplicator = BigDecimal.ONE.movePointRight(getCacheRange()).longValue(); 
		}
		return multiplicator;
	}

	public Integer getCacheRange() {
		return range;
	}

	public void setCacheRange(Integer range) {
		this.range = range;
	}

}
