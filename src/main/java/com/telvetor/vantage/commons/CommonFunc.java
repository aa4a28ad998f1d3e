package com.telvetor.vantage.commons;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.log4j.Logger;

public class CommonFunc {
  private static Logger log = Logger.getLogger(CommonFunc.class);

  /**
   * A scrollable statement on the container's JTA DataSource. Inside a transaction it shares the
   * connection of the entity beans. Close it with closeStatement.
   */
  public static Statement getDBStatement() throws Exception {
    return getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
        ResultSet.CONCUR_READ_ONLY);
  }

  /**
   * A connection of the container's JTA DataSource. Close it through closeStatement.
   */
  public static Connection getConnection() throws Exception {
    DataSource ds = (DataSource) new InitialContext().lookup("openejb:Resource/VantageDS");
    return ds.getConnection();
  }

  /**
   * Close the statement and its connection. A null statement is ignored.
   */
  public static void closeStatement(Statement stmt) {
    if (stmt == null) {
      return;
    }
    try {
      Connection con = stmt.getConnection();
      stmt.close();
      con.close();
    }
    catch (SQLException ex) {
      log.error("CommonFunc.closeStatement : " + ex.getMessage(), ex);
    }
  }

  /**
   * Run an insert, update or delete whose values are given as parameters.
   */
  public static void executeUpdate(String sql, Object[] params) throws Exception {
    PreparedStatement ps = getConnection().prepareStatement(sql);
    try {
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, params[i]);
      }
      ps.executeUpdate();
    }
    finally {
      closeStatement(ps);
    }
  }

  /**
   * Write the DynaBeans as CSV: a header line of the field names of the first bean, then a line
   * a bean. The fields named in fieldsLeftOut are skipped.
   * @return false when the file cannot be written
   */
  public static boolean saveCSVFile(Collection beans, String file, TreeSet fieldsLeftOut) {
    PrintWriter out;
    try {
      out = new PrintWriter(new FileWriter(file));
    }
    catch (IOException ex) {
      log.error("CommonFunc.saveCSVFile : " + ex.getMessage());
      return false;
    }
    DynaProperty[] fields = null;
    for (Iterator i = beans.iterator(); i.hasNext(); ) {
      DynaBean bean = (DynaBean) i.next();
      if (fields == null) {
        fields = bean.getDynaClass().getDynaProperties();
        out.println(csvLine(fields, fieldsLeftOut, null));
      }
      out.println(csvLine(fields, fieldsLeftOut, bean));
    }
    out.close();
    return !out.checkError();
  }

  /**
   * One CSV line: the field names when bean is null, else the bean's values. A value holding a
   * comma, a quote or a line break is quoted.
   */
  private static String csvLine(DynaProperty[] fields, TreeSet fieldsLeftOut, DynaBean bean) {
    StringBuffer line = new StringBuffer();
    for (int i = 0; i < fields.length; i++) {
      String name = fields[i].getName();
      if (fieldsLeftOut.contains(name)) {
        continue;
      }
      Object value = bean == null ? name : bean.get(name);
      String text = value == null ? "" : value.toString();
      if (text.matches("(?s).*[,\"\r\n].*")) {
        text = "\"" + text.replace("\"", "\"\"") + "\"";
      }
      line.append(",").append(text);
    }
    return line.length() == 0 ? "" : line.substring(1);
  }

  public static void deleteFile(String file) {
    new File(file).delete();
  }
}
