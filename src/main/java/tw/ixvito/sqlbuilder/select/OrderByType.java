/*
 * The two sort directions, named like their SQL keywords.
 */
package tw.ixvito.sqlbuilder.select;

/**
 * 排序方向
 */
public enum OrderByType {
	ASC, DESC
}
