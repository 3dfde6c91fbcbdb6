/*
 * Plain bean that the query tests fill from category rows, with a nullable parent id and a list
 * for child categories.
 */
package ua.com.calvanor.commons.sqldb;

import java.util.List;

public class Category {
	private Integer id;
	private String name;
	private Integer parentId;
	private List<Category> children;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Integer getParentId() { return parentId; }
	public void setParentId(Integer parentId) { this.parentId = parentId; }
	public List<Category> getChildren() { return children; }
	public void setChildren(List<Category> children) { this.children = children; }
}
