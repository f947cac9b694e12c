/*
 * Runs a built SELECT one page at a time. The constructor hands the query context to a Limiter
 * chosen from the context's DBSource. The Limiter first counts every matching row, keeping the
 * count in totalCount, then returns a context carrying the page clause. list and single delegate
 * to that paged context. The two pageList methods execute it themselves, wrap the rows in a
 * PageList with the stored total, page size and current page, and close the result set, the
 * statement and the context's source in that order.
 */
package tw.ixvito.sqlbuilder.select;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.jalvelio.reindeer.web.Page;
import tw.jalvelio.reindeer.web.PageList;
import tw.ixvito.db.DBFactory;
import tw.ixvito.exception.TWException;
import tw.tool.helper.LogHelper;
import tw.tool.util.CloseUtils;

/**
 * <p>將獲得的查詢結果透過limit的SQL進行過濾.</p>
 */
public class Limit implements TerminalExpression {

    /**
     * The context returned by the limiter, already holding the page clause and its two parameters;
     * it can be the caller's own context extended in place or a new one.
     */
    private final Context context;

    /**
     * -1 means not yet counted; limit() replaces it with the limiter's total before any page is
     * read.
     */
    int totalCount = -1;

    private Page page;

    public Limit(Context context, Page page) {
        // limit() runs the count query here, so building a Limit already touches the database;
        // page is only needed later for the PageList sizes.
        this.context = limit(context, page.getStartIndex(), page.getPageSize());
        this.page = page;
    }

    public <E> List<E> list(RowMapper<E> rowMapper) throws SQLException {
        return context.list(rowMapper);
    }

    public <E> List<E> list(Class<E> clazz) {
        return context.list(clazz);
    }

    /**
     * 以PageList方式傳回.
     */
    public <E> PageList<E> pageList(RowMapper<E> rowMapper) throws SQLException {
        // The total is the count taken at construction, not the number of rows read below. An
        // SQLException is logged and thrown on, and the source is closed either way.
        PageList<E> result = new PageList<E>(totalCount, page.getPageSize(), page.getCurrentPage());
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            String sql = context.toSql();
            DBFactory.printSQL(sql, context.toValues().toArray(), Limit.class);
            statement = context.prepareStatement(sql);
            resultSet = statement.executeQuery();
            int rowNum = 0;
            while (resultSet.next()) {
                // rowNum restarts at 0 for each page, so the mapper sees positions within the
                // page, not absolute row numbers.
                E obj = rowMapper.convert(resultSet, rowNum++);
                result.add(obj);
            }
        } catch (SQLException e) {
            LogHelper.error(e);
            throw e;
        } finally {
            CloseUtils.close(resultSet);
            CloseUtils.close(statement);
            context.closeSource();
        }
        return result;
    }

    /**
     * 以PageList方式傳回, 代入的Class型態可將資料庫欄位透過 {@link Select#AS(String)}設定別名.
     */
    public <E> PageList<E> pageList(Class<E> clazz) {
        PageList<E>        result    = new PageList<E>(totalCount, page.getPageSize(), page.getCurrentPage());
        ResultSet          resultSet = null;
        PreparedStatement  statement = null;
        try {
            String sql = context.toSql();
            DBFactory.printSQL(sql, context.toValues().toArray(), Limit.class);
            statement = context.prepareStatement(sql);
            resultSet = statement.executeQuery();

            Map<String,Method> methodMap = new HashMap<String,Method>();
            Context.toMethods(clazz, methodMap);
            // Column labels rather than names are read (JDBC columns start at 1), so an alias set
            // by Select#AS is the key looked up in methodMap.
            ResultSetMetaData rsmd = resultSet.getMetaData();
            String[] fields = new String[rsmd.getColumnCount()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = rsmd.getColumnLabel(i + 1);
            }
            while (resultSet.next()) {
                // clazz needs an accessible no-argument constructor. Any failure in this loop is
                // logged and thrown on as a TWException.
                E obj = clazz.newInstance();
                for (int i = 0; i < fields.length; i++) {
                    Method method = methodMap.get(fields[i]);
                    // A column with no matching method is skipped and that property keeps the new
                    // object's default; e.g. labels id, name and extra with methods for id and
                    // name fill two properties and ignore extra.
                    if (method == null) {
                        continue;
                    }
                    Context.executeMethod(fields[i], method, obj, resultSet);
                }
                result.add(obj);
            }
        } catch (InstantiationException e) {
            LogHelper.error(e);
            throw new TWException(e);
        } catch (IllegalAccessException e) {
            LogHelper.error(e);
            throw new TWException(e);
        } catch (IllegalArgumentException e) {
            LogHelper.error(e);
            throw new TWException(e);
        } catch (InvocationTargetException e) {
            LogHelper.error(e);
            throw new TWException(e);
        } catch (ParseException e) {
            LogHelper.error(e);
            throw new TWException(e);
        } catch (SQLException e) {
            LogHelper.error(e);
            throw new TWException(e);
        } finally {
            CloseUtils.close(resultSet);
            CloseUtils.close(statement);
            context.closeSource();
        }
        return result;
    }

    public <E> E single(RowMapper<E> rowMapper) throws SQLException {
        return context.single(rowMapper);
    }

    public <E> E single(Class<E> clazz) {
        return context.single(clazz);
    }

    /**
     * 取得目前DBSource, 將DBSource.db對應的DBType作為輸出SQL特徵.
     */
    private Context limit(Context context, int start, int size) {
        // With no source yet, one is taken from DBFactory, because the LimiterFactory picks the
        // SQL dialect from it and the count query needs its connection.
        if (context.getDBSource() == null) {
            context.setCloseSource(DBFactory.getDbSource());
        }
        Limiter limiter = new LimiterFactory().create(context.getDBSource());
        // init must see the query before any page clause exists: it records the SQL and values
        // that total() counts and limit() wraps or extends.
        limiter.init(context);
        if (totalCount == -1) {
            totalCount = limiter.total();
        }
        // start is the number of rows to skip and size the page size; e.g. start 20 and size 10
        // ask for rows 21 to 30.
        return limiter.limit(start, size);
    }
}
