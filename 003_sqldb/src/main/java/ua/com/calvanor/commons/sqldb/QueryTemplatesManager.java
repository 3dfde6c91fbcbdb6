/*
 * Builds SQL text for INSERT, UPDATE, DELETE and SELECT statements from table metadata, and
 * expands @{id} placeholders in a caller's query by sending each id to a registered template
 * object. One lazily created instance holds a map from template id to template, guarded by the
 * instance lock. The constructor fills it with built-in templates, each of which delegates to one
 * private builder method, and callers can register or unregister more. createQueryFromTemplate
 * first validates join descriptors, then expands placeholders until none remain, and finally
 * appends an ORDER BY taken from table joins to SELECT queries that lack one.
 */
package ua.com.calvanor.commons.sqldb;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import ua.com.calvanor.commons.sqldb.errors.IllegalJoinColumnDeclarationException;
import ua.com.calvanor.commons.sqldb.errors.JoinMetadataNotDefinedException;
import ua.com.calvanor.commons.sqldb.errors.TableAliasNotDefinedException;

/**
 * Final, with a private constructor, so the only instance is the one returned by getInstance.
 */
public final class QueryTemplatesManager {
	
	public static final String DEFAULT_SCRIPT_ENGINE_NAME 								= "groovy";
	
	/**
	 * Marker inside column value and parameter value functions; every occurrence is replaced by
	 * the column expression or the named parameter.
	 */
	public static final String QUERY_TEMPLATE_VARIABLE_SYMBOL							= "@";
	public static final String QUERY_TEMPLATE_BEGIN									= "@{";
	public static final String QUERY_TEMPLATE_END										= "}";
	
	/**
	 * Allowed template IDs are letters, digits and underscores. registerTemplate enforces this,
	 * and the variable pattern captures the same class, so any registered ID can be reached as
	 * @{id}.
	 */
	private static final String REGEXP__QUERY_TEMPLATE_ID								= "[a-zA-Z0-9_]+";
	private static final Pattern PATTERN__QUERY_TEMPLATE_ID								= Pattern.compile(REGEXP__QUERY_TEMPLATE_ID);
	/**
	 * Group 1 holds the ID; e.g. in "SELECT @{selectQuery} FROM @{tableName}" the first match
	 * yields selectQuery.
	 */
	public static final Pattern PATTERN__QUERY_TEMPLATE_VARIABLE						= Pattern.compile("@\\{(" + REGEXP__QUERY_TEMPLATE_ID + ")\\}");
	
	/**
	 * Anchored at the start of the text. It accepts an optional opening parenthesis and whitespace
	 * before SELECT, so "( SELECT a" matches, and it needs whitespace after the keyword.
	 */
	public static final Pattern PATTERN__SELECT_KEYWORD									= Pattern.compile("^(\\([\\s]*)?SELECT[\\s]", Pattern.CASE_INSENSITIVE);
	public static final Pattern PATTERN__UPDATE_KEYWORD									= Pattern.compile("^UPDATE[\\s]", Pattern.CASE_INSENSITIVE);
	public static final Pattern PATTERN__WHERE_KEYWORD									= Pattern.compile("^WHERE[\\s]", Pattern.CASE_INSENSITIVE);
	/**
	 * Not anchored and needs whitespace on both sides, so it finds ORDER BY anywhere after the
	 * first character, including inside subqueries.
	 */
	public static final Pattern PATTERN__ORDER_BY_KEYWORD								= Pattern.compile("[\\s]ORDER[\\s]+BY[\\s]", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Joins the table alias and column name in result labels, e.g. alias o and column id give
	 * o$id.
	 */
	public static final String COLUMN_ALIAS_SEPARATOR 									= "$";
	
	/**
	 * Query template identifiers
	 */
	public static final String TEMPLATE_ID__INSERT_QUERY 								= "insertQuery";
	public static final String TEMPLATE_ID__INSERT_QUERY_INTO_PART						= "insertQueryIntoPart";
	public static final String TEMPLATE_ID__INSERT_QUERY_VALUES_PART					= "insertQueryValuesPart";
	
	public static final String TEMPLATE_ID__UPDATE_BY_PK_QUERY							= "updateByIDQuery";
	public static final String TEMPLATE_ID__UPDATE_QUERY_SET_PART						= "updateQuerySetPart";
	public static final String TEMPLATE_ID__UPDATE_QUERY_WHERE_PART						= "updateQueryWherePart";
	
	public static final String TEMPLATE_ID__DELETE_BY_PK_QUERY							= "deleteByIDQuery";
	public static final String TEMPLATE_ID__DELETE_QUERY_WHERE_PART						= "deleteQueryWherePart";
	
	public static final String TEMPLATE_ID__DELETE 										= "delete";
	
	public static final String TEMPLATE_ID__SELECT_QUERY								= "selectQuery";
	public static final String TEMPLATE_ID__SELECT_BY_PK_QUERY							= "selectByIDQuery";
	
	public static final String TEMPLATE_ID__TABLE_NAME									= "tableName";
	
	public static final String TEMPLATE_ID__JOIN_ORDER_BY								= "joinOrderBy";
	
	/**
	 * The JVM initialises the holder class on the first call, which creates the instance and its
	 * built-in templates exactly once.
	 */
	public static QueryTemplatesManager getInstance() {
		return QueryTemplatesManagerInstanceHelper.INSTANCE;
	}
	
	//Initialization on demand Holder idiom
	private static final class QueryTemplatesManagerInstanceHelper {
		private static QueryTemplatesManager INSTANCE = new QueryTemplatesManager();
	}
	
	/**
	 * {@link QueryTemplate} instances map by their identifiers.
	 */
	private final Map<String, QueryTemplate> templates = new HashMap<String, QueryTemplate>();
	
	/**
	 * Registering the built-ins here takes their IDs, so a caller must unregister one before
	 * registering a replacement under the same ID.
	 */
	private QueryTemplatesManager() {
		initialize();//Initialize base templates
	}
	
	private void initialize() {
		// Each built-in template pairs one ID constant with one private builder method of this
		// class.
		registerTemplate(new QueryTemplate() {
			@Override
			public String getTemplateId() {
				return TEMPLATE_ID__INSERT_QUERY;
			}

			public String applyTemplate(QueryTemplateParams args)
					throws SQLDBEngineException {
				return makeInsertQueryTemplate(args);
			}
			
		});
		
		registerTemplate(new QueryTemplate() {
			@Override
			public String getTemplateId() {
				return TEMPLATE_ID__INSERT_QUERY_INTO_PART;
			}

			public String applyTemplate(QueryTemplateParams args)
					throws SQLDBEngineException {
				return makeInsertQueryIntoPartTemplate(args);
			}
			
		});
		
		registerTemplate(new QueryTemplate() {
			@Override
			public String getTemplateId() {
				return TEMPLATE_ID__INSERT_QUERY_VALUES_PART;
			}

			public String applyTemplate(QueryTemplateParams args)
					throws SQLDBEngineException {
				return makeInsertQueryValuesPartTemplate(args);
			}
			
		});
		
		registerTemplate(new QueryTemplate() {
			@Override
			public String getTemplateId() {
				return TEMPLATE_ID__UPDATE_BY_PK_QUERY;
			}

			public String applyTemplate(QueryTemplateParams args)
					throws SQLDBEngineException {
				return makeUpdateQueryTemplate(args);
			}
			
		});
		
		registerTemplate(new QueryTemplate() {
			@Override
			public String getTemplateId() {
				return TEMPLATE_ID__UPDATE_QUERY_SET_PART;
			}

			public String applyTemplate(QueryTemplateParams args)
					throws SQLDBEngineException {
				return makeUpdateQuerySetPartTemplate(args);
			}
			
		});
		
		registerTemplate(new QueryTemplate() {
			@Override
			public String getTemplateId() {
				return TEMPLATE_ID__UPDATE_QUERY_WHERE_PART;
			}

			public String applyTemplate(QueryTemplateParams args)
					throws SQLDBEngineException {
				return makeUpdateQueryWherePartTemplate(args);
			}
			
		});
		
		registerTemplate(new QueryTemplate() {
			@Override
			public String getTemplateId() {
				return TEMPLATE_ID__DELETE_BY_PK_QUERY;
			}

			public String applyTemplate(QueryTemplateParams args)
					throws SQLDBEngineException {
				return makeDeleteByPKQueryTemplate(args);
			}
			
		});
		
		registerTemplate(new QueryTemplate() {
			@Override
			public String getTemplateId() {
				return TEMPLATE_ID__DELETE_QUERY_WHERE_PART;
			}

			public String applyTemplate(QueryTemplateParams args)
					throws SQLDBEngineException {
				return makeDeleteQueryWherePartTemplate(args);
			}
			
		});
		
		registerTemplate(new QueryTemplate() {
			@Override
			public String getTemplateId() {
				return TEMPLATE_ID__DELETE;
			}

			public String applyTemplate(QueryTemplateParams args)
					throws SQLDBEngineException {
				return makeDeleteAllTemplatePart(args);
			}
			
		});
		
		registerTemplate(new QueryTemplate() {
			@Override
			public String getTemplateId() {
				return TEMPLATE_ID__SELECT_QUERY;
			}

			public String applyTemplate(QueryTemplateParams args)
					throws SQLDBEngineException {
				return makeSelectQueryTemplatePart(args);
			}
			
		});
		
		registerTemplate(new QueryTemplate() {
			@Override
			public String getTemplateId() {
				return TEMPLATE_ID__SELECT_BY_PK_QUERY;
			}

			public String applyTemplate(QueryTemplateParams args)
					throws SQLDBEngineException {
				return makeSelectByPKQueryTemplate(args);
			}
			
		});
		
		registerTemplate(new QueryTemplate() {
			@Override
			public String getTemplateId() {
				return TEMPLATE_ID__TABLE_NAME;
			}

			public String applyTemplate(QueryTemplateParams args)
					throws SQLDBEngineException {
				return makeTableNamePart(args);
			}
			
		});
		
		// Yields an empty string when no table join produces ORDER BY columns.
		registerTemplate(new QueryTemplate() {
			@Override
			public String getTemplateId() {
				return TEMPLATE_ID__JOIN_ORDER_BY;
			}

			public String applyTemplate(QueryTemplateParams args)
					throws SQLDBEngineException {
				return makeOrderByForJoinTable(args);
			}
			
		});
	}

	/**
	 * Prefixes the alias only when prepending is requested and the alias is non-blank; e.g. (null,
	 * "id", true) gives "id" and ("o", "id", true) gives "o$id".
	 */
	public static String createColumnLabel(String tableAlias, String columnName, boolean prependAlias) {
		if(prependAlias && StringUtils.isNotBlank(tableAlias)) {
			return tableAlias + COLUMN_ALIAS_SEPARATOR + columnName;
		} else {
			return columnName;
		}
	}
	
	/**
	 * Returns the trimmed, fully expanded query. Join declarations are checked first so that the
	 * builders can rely on aliases, metadata and join columns being present. params must be
	 * non-null, and applyTemplate also requires its metadata.
	 */
	public String createQueryFromTemplate(String queryTemplate, QueryTemplateParams params) throws SQLDBEngineException {
		/*
		 * Join descriptors validation
		 */
		checkJoinDeclarations(params);
		
		String queryString = queryTemplate;
		// Each replacement changes the string, so the matcher is rebuilt over the new text and
		// scanning restarts from the beginning. Text produced by a template is therefore scanned
		// again, and any @{id} inside it is expanded too. The current text is passed through
		// existingQuery so the table-name builder can tell SELECT from other statements.
		Matcher matcher = PATTERN__QUERY_TEMPLATE_VARIABLE.matcher(queryTemplate);
		while(matcher.find()) {
			/*
			 * Restart matcher to catch template variables with replace.
			 */
			queryString = 
					queryString.substring(0, matcher.start()) +
					applyTemplate(matcher.group(1), params.existingQuery(queryString)) +
					queryString.substring(matcher.end(), queryString.length());
			
			matcher = PATTERN__QUERY_TEMPLATE_VARIABLE.matcher(queryString);
		}
		
		queryString = queryString.trim();
		
		// Applies only to SELECT queries with a join list (even an empty one) and no ORDER BY
		// anywhere. When no table join supplies columns, the builder returns an empty string and
		// only a trailing space is appended.
		if(params.getJoinDescriptors() != null 
				&& PATTERN__SELECT_KEYWORD.matcher(queryString).find()
				&& !PATTERN__ORDER_BY_KEYWORD.matcher(queryString).find()) {
			/*
			 * Add order by for table joins ...
			 */
			queryString += " " + makeOrderByForJoinTable(params);
		}
		
		return queryString;
	}
	
	/**
	 * Enforces the preconditions that the table-name and select-list builders rely on; a null or
	 * empty join list skips every check. These exceptions are thrown without a throws clause, so
	 * they are unchecked.
	 */
	private void checkJoinDeclarations(QueryTemplateParams params) {
		if(params.getJoinDescriptors() != null && !params.getJoinDescriptors().isEmpty()) {
			if(params.getMetadata() == null)
					throw new JoinMetadataNotDefinedException();
			
			if(StringUtils.isBlank(params.getMetadata().getTableAlias()))
				throw new TableAliasNotDefinedException(params.getMetadata());
			
			for(JoinDescriptor join : params.getJoinDescriptors()) {
				if(join.getJoinMetadata() == null)
					throw new JoinMetadataNotDefinedException();
				
				// Either the join's own alias or its metadata alias must be non-blank, matching
				// the fallback in resolveJoinAlias.
				if(StringUtils.isBlank(join.getJoinAlias()) 
						&& StringUtils.isBlank(join.getJoinMetadata().getTableAlias()))
					throw new TableAliasNotDefinedException(join.getJoinMetadata());
				
				if(join.getJoinColumns() == null || join.getJoinColumns().isEmpty())
					throw new IllegalJoinColumnDeclarationException("Join columns not defined!");
				
				// With a single join column the reference column may be omitted, and the builders
				// then fall back to the first primary key column: the master table's for a table
				// join, otherwise the joined table's. That fallback is rejected when the relevant
				// key list is non-null and does not have exactly one column; e.g. a composite key
				// (id, ver) needs an explicit reference column.
				if(join.getJoinColumns().size() == 1) {
					JoinColumnDescriptor joinColumn = join.getJoinColumns().get(0);
					if(joinColumn.getJoinColumn() == null)
						throw new IllegalJoinColumnDeclarationException("Join column field in join column descriptor is required.");
					
					if(joinColumn.getReferenceColumn() == null) {
						if ((join instanceof TableJoinDescriptor
								&& params.getMetadata().getPrimaryKeyColumnNames() != null
								&& params.getMetadata().getPrimaryKeyColumnNames().size() != 1)
								|| (!(join instanceof TableJoinDescriptor) 
										&& join.getJoinMetadata().getPrimaryKeyColumnNames() != null
										&& join.getJoinMetadata().getPrimaryKeyColumnNames().size() != 1))
							throw new IllegalJoinColumnDeclarationException("Reference column in join column descriptor is required for none one-column primary key in master table.");
					}
					
				} else {
					// With two or more join columns no key fallback applies, so both sides of
					// every pair must be given.
					for(JoinColumnDescriptor joinColumn : join.getJoinColumns()) {
						if(joinColumn.getJoinColumn() == null)
							throw new IllegalJoinColumnDeclarationException("Join column field in join column descriptor is required.");
						
						if(joinColumn.getReferenceColumn() == null)
							throw new IllegalJoinColumnDeclarationException("Reference column field in join column descriptor is required.");
					}
				}
				
				// A table join that names a link table needs that table's alias. Its reference
				// columns follow the same rules, checked against the joined table's primary key.
				if(join instanceof TableJoinDescriptor) {
					TableJoinDescriptor tableJoin = (TableJoinDescriptor)join;
					if(tableJoin.getJoinTableName() != null) {
						
						if(StringUtils.isBlank(tableJoin.getJoinTableAlias()))
							throw new TableAliasNotDefinedException(tableJoin.getJoinTableName());
						
						if(tableJoin.getReferenceColumns().size() == 1) {
							JoinColumnDescriptor referenceColumn = tableJoin.getReferenceColumns().get(0);
							if(referenceColumn.getJoinColumn() == null)
								throw new IllegalJoinColumnDeclarationException("Join column field in join column descriptor is required.");
							
							if(referenceColumn.getReferenceColumn() == null
									&& join.getJoinMetadata().getPrimaryKeyColumnNames().size() != 1)
								throw new IllegalJoinColumnDeclarationException("Reference column in join column descriptor is required for none one-column primary key in master table.");
						} else {
							for(JoinColumnDescriptor joinColumn : tableJoin.getReferenceColumns()) {
								if(joinColumn.getJoinColumn() == null)
									throw new IllegalJoinColumnDeclarationException("Join column field in join column descriptor is required.");
								
								if(joinColumn.getReferenceColumn() == null)
									throw new IllegalJoinColumnDeclarationException("Reference column field in join column descriptor is required.");
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Looks up the template under the instance lock but runs it outside the lock, so a template's
	 * own work does not hold up registration. A null ID, args or metadata, or an unknown ID,
	 * raises SQLDBEngineException.
	 */
	public String applyTemplate(String templateId, QueryTemplateParams args) throws SQLDBEngineException {
		if(templateId == null || args == null || args.getMetadata() == null)
			throw new SQLDBEngineException("Could not create query template with id = '" + templateId + "' for object " + args + "!");
		
		QueryTemplate template = null;
		synchronized (this) {
			template = templates.get(templateId);
		}
		//Apply template if found
		if(template != null) {
			return template.applyTemplate(args);
		} else 
			throw new SQLDBEngineException("Unknown template id = '" + templateId + "'!");
	}
	
	/*
	 * Base templates
	 */
	private String makeInsertQueryTemplate(QueryTemplateParams args) {
		// Uses the bare table name with no alias; e.g. non-virtual fields with columns and
		// property names id and name give "INSERT INTO t(id, name) VALUES (:id, :name)".
		return new StringBuilder()
				.append("INSERT INTO ").append(args.getMetadata().getTableName()).append("(")
				.append(makeInsertQueryIntoPartTemplate(args)).append(") ")
				.append("VALUES (").append(makeInsertQueryValuesPartTemplate(args)).append(")")
				.toString();
	}
	
	/**
	 * Walks getAllFields in order and skips fields flagged as virtual columns. The VALUES part
	 * uses the same filter and order, so the columns and parameters line up.
	 */
	private String makeInsertQueryIntoPartTemplate(QueryTemplateParams args) {
		StringBuilder template = new StringBuilder();		
		for(QueryMetadataField field : args.getMetadata().getAllFields()) {
			if(!field.isVirtualColumn())
				template.append(field.getColumnName()).append(", ");
		}
		return trimLastComma(template.toString());
	}
	
	/**
	 * Same filter and order as the INTO part, with each field rendered as its named parameter
	 * expression.
	 */
	private String makeInsertQueryValuesPartTemplate(QueryTemplateParams args) {
		StringBuilder template = new StringBuilder();		
		for(QueryMetadataField field : args.getMetadata().getAllFields()) {
			if(!field.isVirtualColumn())
				template.append(createNamedParameterValueExpression(field)).append(", ");
		}
		return trimLastComma(template.toString());
	}
	
	/**
	 * The WHERE builder returns an empty string when the metadata has no primary key columns, and
	 * then no WHERE clause is added.
	 */
	private String makeUpdateQueryTemplate(QueryTemplateParams args) {
		return "UPDATE " + makeTableNamePart(args) 
				+ " SET " +	makeUpdateQuerySetPartTemplate(args) 
				+ makeWhereByPKQueryTemplatePart(args);
	}
	
	/**
	 * Assigns each non-virtual, non-key column its parameter, e.g. "name=:name, price=:price"; key
	 * columns are left to the WHERE part.
	 */
	private String makeUpdateQuerySetPartTemplate(QueryTemplateParams args) {
		StringBuilder template = new StringBuilder();		
		for(QueryMetadataField field : args.getMetadata().getAllFields()) {
			if(!field.isVirtualColumn() && !field.isPrimaryKey())
				template.append(field.getColumnName())
						.append("=")
						.append(createNamedParameterValueExpression(field))
						.append(", ");
		}
		return trimLastComma(template.toString());
	}
	
	/**
	 * Shares the key condition builder with the delete WHERE part; the result carries no WHERE
	 * keyword.
	 */
	private String makeUpdateQueryWherePartTemplate(QueryTemplateParams args) {
		return makePKTemplatePart(args);
	}
	
	private String makeDeleteByPKQueryTemplate(QueryTemplateParams args) {
		return "DELETE FROM " + makeTableNamePart(args) + makeWhereByPKQueryTemplatePart(args);
	}
	
	private String makeDeleteQueryWherePartTemplate(QueryTemplateParams args) {
		return makePKTemplatePart(args);
	}
	
	/**
	 * Adds no condition; with joins, the table part also carries the join clauses.
	 */
	private String makeDeleteAllTemplatePart(QueryTemplateParams args) {
		return "DELETE FROM " + makeTableNamePart(args);
	}
	
	/**
	 * The SELECT text built so far is passed as the existing query. Without joins, this makes the
	 * table part add the master alias that the column list refers to.
	 */
	private String makeSelectByPKQueryTemplate(QueryTemplateParams args) {
		String template = "SELECT " + makeSelectQueryTemplatePart(args);
		
		return  template + " FROM " + makeTableNamePart(args.existingQuery(template)) + makeWhereByPKQueryTemplatePart(args);
	}
	
	/**
	 * Selects fields not flagged as virtual properties, a different flag from the virtual-column
	 * one used by INSERT and UPDATE. Master columns are prefixed and labelled only when the
	 * metadata alias is non-blank; e.g. alias o and column id with prepending on give o.id as
	 * "o$id". Joined columns are always prefixed and labelled with their resolved alias. The
	 * result ends with a space.
	 */
	private String makeSelectQueryTemplatePart(QueryTemplateParams args) {
		StringBuilder template = new StringBuilder();
		boolean useAlias = StringUtils.isNotBlank(args.getMetadata().getTableAlias());
		for(QueryMetadataField field : args.getMetadata().getAllFields()) {
			if(!field.isVirtualProperty())
				template.append(
						createColumnNameExpression(field, (useAlias ? args.getMetadata().getTableAlias() + "." : "") + field.getColumnName()))
						.append(useAlias ? " as \"" + createColumnLabel(args.getMetadata().getTableAlias(), field.getColumnName(), args.isPrependAliasInColumnName()) + "\"" : "")
						.append(", ");
		}
		/*
		 * Join table columns
		 */
		if(args.getJoinDescriptors() != null) {
			for(JoinDescriptor join : args.getJoinDescriptors()) {
				String joinAlias = resolveJoinAlias(join);
				for(QueryMetadataField field : join.getJoinMetadata().getAllFields()) {
					if(!field.isVirtualProperty()) {
						template.append(
								createColumnNameExpression(field, joinAlias + "." + field.getColumnName()))
								.append(" as ")
								.append("\"")
								.append(createColumnLabel(joinAlias, field.getColumnName(), join.isPrependAliasInColumnName()))
								.append("\"")
								.append(", ");
					}
				}
			}
		}
		// Trimming drops the trailing ", " separator before the final space is added.
		return trimLastComma(template.toString()) + " ";
	}
	
	/**
	 * Without joins it returns the table name, adding the alias only when no existing query is set
	 * or that query begins with SELECT, so UPDATE and DELETE texts get the bare name. With joins
	 * it always emits "table as alias" followed by one JOIN clause per descriptor, relying on
	 * checkJoinDeclarations for aliases and join columns.
	 */
	private String makeTableNamePart(QueryTemplateParams args) {
		final String tableName;
		if(args.getJoinDescriptors() != null && !args.getJoinDescriptors().isEmpty()) {
			StringBuilder template = 
					new StringBuilder(args.getMetadata().getTableName() + " as " + args.getMetadata().getTableAlias());
			for(JoinDescriptor join : args.getJoinDescriptors()) {
				boolean isTableJoin = (join instanceof TableJoinDescriptor);
				String joinAlias = resolveJoinAlias(join);
				String joinCondition = null;
				// A condition that starts with ON replaces the generated equalities; any other
				// condition is appended inside the generated ON parentheses, after them.
				if(StringUtils.isNotBlank(join.getJoinCondition())) {
					joinCondition = join.getJoinCondition().trim();
				}
				
				// Link-table case: the link table is first joined to the master on master
				// reference column (or first key) equals link join column, then the joined table
				// is joined to the link table. E.g. master orders as o with key id, join column
				// order_id with no reference, link table t as l and join type LEFT give "LEFT JOIN
				// t as l ON(o.id=l.order_id)".
				if(isTableJoin && ((TableJoinDescriptor)join).getJoinTableName() != null) {
					TableJoinDescriptor tableJoin = (TableJoinDescriptor)join;
					
					template.append(" ").append(join.getJoinType()).append(" JOIN ").append(tableJoin.getJoinTableName())
							.append(" as ").append(tableJoin.getJoinTableAlias()).append(" ON(");
					
					/*
					 * Add join by values for joined tables (support table key to master table reference)
					 */
					for(JoinColumnDescriptor column : tableJoin.getJoinColumns()) {
						template.append(args.getMetadata().getTableAlias()).append(".").append(column.getReferenceColumn() != null ? column.getReferenceColumn() : args.getMetadata().getPrimaryKeyColumnNames().get(0))
								.append("=").append(tableJoin.getJoinTableAlias()).append(".").append(column.getJoinColumn())
								.append(" AND ");
					}
					
					// Removes the " AND " after the last pair; validation ensures at least one
					// join column was appended.
					template.setLength(template.length() - " AND ".length());
					
					
					template.append(")").append(" ").append(join.getJoinType()).append(" JOIN ").append(join.getJoinMetadata().getTableName())
							.append(" as ").append(joinAlias);
					
					if(joinCondition == null || !StringUtils.startsWithIgnoreCase(joinCondition, "ON")) {
						template.append(" ON(");
						
						/*
						 * Add join by values for joined tables
						 */
						for(JoinColumnDescriptor detailColumn : tableJoin.getReferenceColumns()) {						
							template.append(tableJoin.getJoinTableAlias()).append(".").append(detailColumn.getJoinColumn()).append("=").append(joinAlias).append(".").append(detailColumn.getReferenceColumn() != null ? detailColumn.getReferenceColumn() : tableJoin.getJoinMetadata().getPrimaryKeyColumnNames().get(0))
									.append(" AND ");
						}
						
						template.setLength(template.length() - " AND ".length());
						
						if(joinCondition != null) {
							template.append(" ").append(joinCondition); //TODO Check params
						} 
						
						template.append(")");
					} else {
						template.append(" ").append(joinCondition); //TODO Check params
					}
				} else {
					// For an ordinary join the master column is on the left; e.g. alias c, join
					// column customer_id, no reference, joined key id and join type LEFT give
					// "LEFT JOIN customers as c ON(o.customer_id=c.id)". For a table join without
					// a link table the sides swap and the fallback key is the master's.
					template.append(" ").append(join.getJoinType()).append(" JOIN ").append(join.getJoinMetadata().getTableName())
							.append(" as ").append(joinAlias);
					
					if(joinCondition == null || !StringUtils.startsWithIgnoreCase(joinCondition, "ON")) {
						template.append(" ON(");
						
						/*
						 * Add join by values for joined tables
						 */
						for(JoinColumnDescriptor column : join.getJoinColumns()) {
							template.append(!isTableJoin ? args.getMetadata().getTableAlias() : joinAlias).append(".").append(column.getJoinColumn())
									.append("=")
									.append(!isTableJoin ? joinAlias : args.getMetadata().getTableAlias()).append(".")
									.append(column.getReferenceColumn() != null ? column.getReferenceColumn() : isTableJoin ? args.getMetadata().getPrimaryKeyColumnNames().get(0) : join.getJoinMetadata().getPrimaryKeyColumnNames().get(0))
									.append(" AND ");
						}
						
						template.setLength(template.length() - " AND ".length());
						
						if(joinCondition != null) {
							template.append(" ").append(joinCondition); //TODO Check params
						} 
						
						template.append(")");
					} else {
						template.append(" ").append(joinCondition); //TODO Check params
					}
				}
			}
			return template.toString();
		} else {
			tableName = args.getMetadata().getTableName();
		}
		// existingQuery is trimmed before matching because the anchored SELECT pattern fails on
		// leading whitespace.
		if(args.getMetadata().getTableAlias() != null
				&& (args.getExistingQuery() == null
					|| PATTERN__SELECT_KEYWORD.matcher(args.getExistingQuery().trim()).find())) {//Do not add table alieas for update queries.
			return tableName + " as " + args.getMetadata().getTableAlias();
		}
		else
			return tableName;
	}
	
	/**
	 * Returns " WHERE " plus the key condition, or an empty string when the key list is null or
	 * empty.
	 */
	private String makeWhereByPKQueryTemplatePart(QueryTemplateParams args) {
		return (args.getMetadata().getPrimaryKeyColumnNames() != null
				&& !args.getMetadata().getPrimaryKeyColumnNames().isEmpty()) 
				? 
				" WHERE "
				+
				makePKTemplatePart(args)
				: "";
	}
	
	/**
	 * Joins one "column=parameter" pair per primary key with AND; e.g. keys id and ver whose
	 * fields have property names id and ver give "id=:id AND ver=:ver". With joins, each key gets
	 * the master alias prefix. The key list must be non-null here, since only the WHERE wrapper
	 * checks it, and each key column must resolve to a field.
	 */
	private String makePKTemplatePart(QueryTemplateParams args) {
		StringBuilder template = new StringBuilder();
		// с объединениями ключ может совпасть с колонкой присоединённой таблицы
		boolean hasJoins = args.getJoinDescriptors() != null && !args.getJoinDescriptors().isEmpty();
		for(String pk : args.getMetadata().getPrimaryKeyColumnNames()) {
			template.append(hasJoins ? args.getMetadata().getTableAlias() + "." : "").append(pk).append("=")	.append(createNamedParameterValueExpression(args.getMetadata().findFieldByColumnName(pk))).append(" AND ");
		}
		// Trimming first leaves the text ending in "AND", which is then cut off, leaving a
		// trailing space.
		return trimLastAndWord(template.toString());
	}
	
	/**
	 * Creates order by clause from join descriptors.
	 * 
	 * @param args
	 * @return String with order by value or empty string
	 */
	private String makeOrderByForJoinTable(QueryTemplateParams args) {
		// Only table joins count, and the first one that yields a column wins. Each join column
		// adds the master alias plus its reference column, or the master's first key column when
		// the reference is absent. E.g. alias o with reference column id gives "ORDER BY o.id";
		// trimming removes the leading space.
		for(JoinDescriptor join : args.getJoinDescriptors() != null ? args.getJoinDescriptors() : Collections.<JoinDescriptor>emptyList()) {
			if (join instanceof TableJoinDescriptor) {
				StringBuilder template = new StringBuilder(" ORDER BY ");
				for(JoinColumnDescriptor column : join.getJoinColumns()) {
					if(column.getReferenceColumn() != null) {
						template.append(args.getMetadata().getTableAlias())
						.append('.')
						.append(column.getReferenceColumn())
						.append(", ");
					} else if(args.getMetadata().getPrimaryKeyColumnNames() != null
							&& !args.getMetadata().getPrimaryKeyColumnNames().isEmpty()) {
						template.append(args.getMetadata().getTableAlias())
						.append('.')
						.append(args.getMetadata().getPrimaryKeyColumnNames().get(0))
						.append(", ");
					}
				}
				String expr = trimLastComma(template.toString());
				// A clause with no columns trims down to the bare keyword, so it is skipped and
				// the next table join is tried.
				if(!"ORDER BY".equalsIgnoreCase(expr.trim()))
					return expr;
			}
		}
		return "";
	}
	
	/**
	 * Trimming first turns a trailing ", " into ",", which is then removed; e.g. "a, b, " becomes
	 * "a, b".
	 */
	private String trimLastComma(String source) {
		return StringUtils.removeEndIgnoreCase(source.trim(), ",");
	}
	
	private String trimLastAndWord(String source) {
		return StringUtils.removeEndIgnoreCase(source.trim(), "AND");
	}
	
	/**
	 * Create expression for column name
	 * with setup 'column value function' if it exists.
	 * 
	 * @param field
	 * @param columnName
	 */
	private static String createColumnNameExpression(QueryMetadataField field, String columnName) {
		// Every '@' in the function is replaced; e.g. function LOWER(@) with o.name gives
		// LOWER(o.name). A blank function leaves the name unchanged.
		if(!StringUtils.isBlank(field.getColumnValueFunction()))
			return field.getColumnValueFunction().replace(QUERY_TEMPLATE_VARIABLE_SYMBOL, columnName);
		else
			return columnName;
	}
	
	/**
	 * Create named parameter value expression 
	 * with setup 'param value' if it exists.
	 * 
	 * @param field
	 */
	private static String createNamedParameterValueExpression(QueryMetadataField field) {
		// Named parameters use the field's property name, not its column name; e.g. property name
		// with function UPPER(@) gives UPPER(:name).
		String paramName = ":" + field.getPropertyName();
		if(!StringUtils.isBlank(field.getParamValueFunction()))
			return field.getParamValueFunction().replace(QUERY_TEMPLATE_VARIABLE_SYMBOL, paramName);
		else
			return paramName;
	}
	
	/**
	 * An explicit alias is trimmed; otherwise the joined metadata alias is used as is.
	 */
	private static String resolveJoinAlias(JoinDescriptor join) {
		return StringUtils.isNotBlank(join.getJoinAlias())
				? join.getJoinAlias().trim()
				: join.getJoinMetadata().getTableAlias();
	}
	
	/**
	 * Rejects null or non-matching IDs and duplicates, so an existing template is never silently
	 * replaced. This method and both unregister methods lock the same monitor as the lookup in
	 * applyTemplate.
	 */
	public synchronized void registerTemplate(QueryTemplate template) throws SQLDBEngineException {
		if(template.getTemplateId() == null || !PATTERN__QUERY_TEMPLATE_ID.matcher(template.getTemplateId()).matches()) {
			throw new SQLDBEngineException("Illegal template ID '" + template.getTemplateId() + "'! " + 
					"Template ID must mutches with pattern " + REGEXP__QUERY_TEMPLATE_ID);
		}//Validate templateID
		if(!templates.containsKey(template.getTemplateId())) {
			templates.put(template.getTemplateId(), template);
		} else 
			throw new SQLDBEngineException("Template with ID '" + template.getTemplateId() + "' already registered.");
	}
	
	public synchronized void unregisterTemplate(QueryTemplate template) throws SQLDBEngineException {
		unregisterTemplate(template.getTemplateId());
	}
	
	/**
	 * Removing an ID that is not registered does nothing and raises no error.
	 */
	public synchronized void unregisterTemplate(String templateId) throws SQLDBEngineException {
		templates.remove(templateId);
	}
}
