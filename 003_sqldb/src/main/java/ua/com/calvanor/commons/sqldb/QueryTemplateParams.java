/*
 * Holds the inputs for composing a query: metadata fixed at creation through the static factory,
 * plus optional join descriptors, existing query text and an alias flag, each set by a chained
 * setter that returns the same instance.
 */
package ua.com.calvanor.commons.sqldb;

import java.util.List;

/**
 * Объект-класс параметров для компоновки запроса на основании шаблонов и метаданных.
 * 
 */
public final class QueryTemplateParams {
	
	private QueryMetadata metadata;
	private List<JoinDescriptor> joinDescriptors;
	private String existingQuery;
	
	/**
	 * Only way to build an instance, since the constructor is private; no setter changes metadata
	 * afterwards.
	 */
	public static QueryTemplateParams create(QueryMetadata metadata) {
		return new QueryTemplateParams(metadata);
	}
	
	/**
	 * Starts as true; only prependAliasInColumnName(false) turns it off.
	 */
	private boolean prependAliasInColumnName = true;
	
	private QueryTemplateParams(QueryMetadata metadata) {
		this.metadata = metadata;
	}
	
	public QueryTemplateParams joinDescriptors(List<JoinDescriptor> joinDescriptors) {
		this.joinDescriptors = joinDescriptors;
		return this;
	}
	
	public QueryTemplateParams existingQuery(String existingQuery) {
		this.existingQuery = existingQuery;
		return this;
	}
	
	public QueryTemplateParams prependAliasInColumnName(boolean prependAlias) {
		this.prependAliasInColumnName = prependAlias;
		return this;
	}

	public QueryMetadata getMetadata() {
		return metadata;
	}

	public List<JoinDescriptor> getJoinDescriptors() {
		return joinDescriptors;
	}

	public String getExistingQuery() {
		return existingQuery;
	}
	
	public boolean isPrependAliasInColumnName() {
		return prependAliasInColumnName;
	}

	@Override
	public String toString() {
		// Falls back to Object's default text because create accepts null metadata unchecked.
		return getMetadata() != null ? getMetadata().toString() : super.toString();
	}
	
}
