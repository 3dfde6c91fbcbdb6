/*
 * Plain bean for product rows. id, name, price, categoryId and code come from columns, while
 * category, tags, extra and nameLength are filled by joins, computed columns or a prototype in the
 * query tests.
 */
package ua.com.calvanor.commons.sqldb;

import java.math.BigDecimal;
import java.util.List;

public class Product {
	private Integer id;
	private String name;
	private BigDecimal price;
	private Integer categoryId;
	private String code;
	private Category category;
	private List<Tag> tags;
	/**
	 * Typed as Object because a join puts a Map here and a prototype puts the String "from
	 * prototype".
	 */
	private Object extra;
	/**
	 * Filled from a computed column: "Alpha" gives 5.
	 */
	private Integer nameLength;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public BigDecimal getPrice() { return price; }
	public void setPrice(BigDecimal price) { this.price = price; }
	public Integer getCategoryId() { return categoryId; }
	public void setCategoryId(Integer categoryId) { this.categoryId = categoryId; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public Category getCategory() { return category; }
	public void setCategory(Category category) { this.category = category; }
	public List<Tag> getTags() { return tags; }
	public void setTags(List<Tag> tags) { this.tags = tags; }
	public Object getExtra() { return extra; }
	public void setExtra(Object extra) { this.extra = extra; }
	public Integer getNameLength() { return nameLength; }
	public void setNameLength(Integer nameLength) { this.nameLength = nameLength; }
}
