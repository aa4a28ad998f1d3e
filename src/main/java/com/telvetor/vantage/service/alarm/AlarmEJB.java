/*
 * Persists one live alarm row. On create it draws the next key from a database sequence, then
 * copies the given DynaBean into the container-managed accessors by field name through
 * PropertyUtils; getData copies them back out. setData and getData accept beans of any DynaClass
 * and only touch names this class has accessors for. That lets HistoryAlarmEJB reuse them and pick
 * up its extra clearedTime field.
 */
package com.telvetor.vantage.service.alarm;

import com.telvetor.vantage.commons.CommonFunc;
import com.telvetor.vantage.commons.EntityAdapter;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * CMP entity bean on the table Alarm. A new alarm takes its id from the sequence AlarmSeq.
 */
public abstract class AlarmEJB
    extends EntityAdapter {
  public abstract Long getAlarmID();
  public abstract void setAlarmID(Long alarmID);
  public abstract String getSource();
  public abstract void setSource(String source);
  public abstract Byte getMsgType();
  public abstract void setMsgType(Byte msgType);
  public abstract Integer getCount();
  public abstract void setCount(Integer count);
  public abstract Byte getSeverity();
  public abstract void setSeverity(Byte severity);
  public abstract Long getDevTimeStamp();
  public abstract void setDevTimeStamp(Long devTimeStamp);
  public abstract Long getVantageTimeStamp();
  public abstract void setVantageTimeStamp(Long vantageTimeStamp);
  public abstract Byte getStatus();
  public abstract void setStatus(Byte status);
  public abstract String getMessage();
  public abstract void setMessage(String message);
  public abstract String getAcker();
  public abstract void setAcker(String acker);
  public abstract Long getAckedTime();
  public abstract void setAckedTime(Long ackedTime);

  /**
   * Every field of the bean but alarmID and those in fieldsNotSet is stored.
   */
  public Long ejbCreate(DynaBean alarm, Collection fieldsNotSet) throws CreateException {
    Statement stmt = null;
    try {
      // The key is read on the JTA DataSource, so inside a transaction it uses the entity's own
      // connection.
      stmt = CommonFunc.getDBStatement();
      ResultSet rs = stmt.executeQuery("select nextval(AlarmSeq)");
      rs.next();
      setAlarmID(new Long(rs.getLong(1)));
    }
    catch (Exception ex) {
      // Any failure while fetching the key becomes a CreateException carrying only the message,
      // and no alarm is created.
      throw new CreateException(ex.getMessage());
    }
    finally {
      // Closing the statement also closes its connection and the result set.
      CommonFunc.closeStatement(stmt);
    }
    // A copy is made so the caller's collection is left unchanged. alarmID is added so the bean's
    // own alarmID, which may be null, cannot overwrite the sequence value just set.
    Collection notSet = new Vector(fieldsNotSet);
    notSet.add("alarmID");
    setData(alarm, notSet);
    // A CMP ejbCreate returns null; the container takes the key from the alarmID field.
    return null;
  }

  public void ejbPostCreate(DynaBean alarm, Collection fieldsNotSet) {
  }

  /**
   * Store each field of the bean that this entity has, but those in fieldsNotSet.
   */
  public void setData(DynaBean alarm, Collection fieldsNotSet) {
    DynaProperty[] fields = alarm.getDynaClass().getDynaProperties();
    try {
      for (int i = 0; i < fields.length; i++) {
        String name = fields[i].getName();
        // isWriteable is false for names such as clearedTime, which AlarmBean has but this class
        // has no setter for, so those are skipped rather than failing.
        if (!fieldsNotSet.contains(name) && PropertyUtils.isWriteable(this, name)) {
          // setSimpleProperty does no conversion: the bean value must match the accessor type,
          // e.g. Byte for severity.
          PropertyUtils.setSimpleProperty(this, name, alarm.get(name));
        }
      }
    }
    catch (Exception ex) {
      // Any PropertyUtils failure is rethrown unchecked as an EJBException.
      throw new EJBException(ex);
    }
  }

  /**
   * Fill each field of the bean that this entity has.
   * @return the bean
   */
  public DynaBean getData(DynaBean alarm) {
    DynaProperty[] fields = alarm.getDynaClass().getDynaProperties();
    try {
      for (int i = 0; i < fields.length; i++) {
        String name = fields[i].getName();
        // Fields this entity cannot read keep whatever value the bean already held.
        if (PropertyUtils.isReadable(this, name)) {
          alarm.set(name, PropertyUtils.getSimpleProperty(this, name));
        }
      }
    }
    catch (Exception ex) {
      throw new EJBException(ex);
    }
    // Returns the same bean it was given, filled in place.
    return alarm;
  }
}
