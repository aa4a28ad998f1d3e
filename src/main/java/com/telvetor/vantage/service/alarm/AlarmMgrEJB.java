/*
 * Manages network alarms in a session bean: new alarms are stored through the AlarmLocal home,
 * their source device is flagged as alarmed in device configuration and topology, and a message is
 * posted and mailed to configured recipients. Clearing copies each active alarm into HistoryAlarm,
 * removes it, unflags each affected device left with no active alarm, and purges history older
 * than three days. Queries either use entity finders sorted newest first in memory, or run SQL
 * over the Alarm and HistoryAlarm tables built by getConditionStatement, with optional paging and
 * an alarmID cap. Homes are looked up by JNDI name on each use, and failures surface as
 * AlarmMgrException with numeric ErrorInfo codes.
 */
package com.telvetor.vantage.service.alarm;

import com.goaliest.rm.EJBHomeFactory;
import com.telvetor.vantage.commons.CommonFunc;
import com.telvetor.vantage.commons.Converter;
import com.telvetor.vantage.commons.ErrorInfo;
import com.telvetor.vantage.commons.SystemEnvironmentVariables;
import com.telvetor.vantage.commons.TelveTorStatus;
import com.telvetor.vantage.comserver.commons.com.info.AlarmBean;
import com.telvetor.vantage.config.TelveTorDeviceConfigLocal;
import com.telvetor.vantage.config.TelveTorDeviceConfigLocalHome;
import com.telvetor.vantage.service.log.LogHelper;
import com.telvetor.vantage.statusmonitor.MessagePoster;
import com.telvetor.vantage.system.NotifierLocal;
import com.telvetor.vantage.system.NotifierLocalHome;
import com.telvetor.vantage.system.SystemInfoMgrLocal;
import com.telvetor.vantage.system.SystemInfoMgrLocalHome;
import com.telvetor.vantage.topoview.TopologyMgrLocal;
import com.telvetor.vantage.topoview.TopologyMgrLocalHome;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

public class AlarmMgrEJB
    implements SessionBean {
  /**
   * Sources of cleared device alarms (msgType 0), gathered by deleteAlarm during one clearAlarm
   * call. clearAlarm replaces it with a new set before deleting anything, and it is null until
   * clearAlarm first runs. deleteAlarm is only called from clearAlarm, and it depends on that.
   */
  private HashSet deviceMacSet = null;
  Logger log = Logger.getLogger(this.getClass());

  /**
   * The container callbacks do nothing; methods that use other beans create and remove them within
   * the call.
   */
  public void ejbCreate() {
  }

  public void ejbRemove() {
  }

  public void ejbActivate() {
  }

  public void ejbPassivate() {
  }

  public void setSessionContext(SessionContext context) {
  }

  /**
   * Create the alarm, mark the source device as alarmed and notify the
   * administrators.
   * @return the alarmID of the created alarm
   */
  public Long createAlarm(DynaBean alarm) throws AlarmMgrException {

    // Stamps the alarm with the server time and status 0 and creates the entity. For device alarms
    // (msgType missing or 0) it also flags the device, then builds and posts the status message
    // and mails the recipients. If the source cannot be parsed or the device cannot be reached,
    // this is only logged and creation still goes ahead.
    log.debug("Enter  AlarmMgrEJB.createAlarm");
    AlarmMgrException exception = new AlarmMgrException();
    AlarmLocal alarmLocal = null;
    try {
      alarm.set("vantageTimeStamp",
          new Long(System.currentTimeMillis()));
      alarm.set("status", new Byte((byte) 0));
      
      //Create the Alarm
      alarmLocal = ((AlarmLocalHome)getLocalHome("AlarmLocal")).create(alarm, new Vector(1));
      
      //Notify to Administrator
      log.info("Notify to administrators.");
      // Holds the source device's sgid so getReporterEmails can add that device's owner. It stays
      // empty for non-device alarms, which leaves only the extra recipients.
      TreeSet sgidSet = new TreeSet();
      Byte msgType = alarm.get("msgType") == null ?
          new Byte((byte) 0) : (Byte) alarm.get("msgType");
      if (msgType.intValue() == 0) {
        try {
          log.info (alarm.get ("source"));
          // The source is a hex string, so "00FF" yields sgid 255. A NumberFormatException lands
          // in the outer catch, which only logs.
          Long sgid = Long.valueOf( (String) alarm.get ("source"), 16);
          sgidSet.add(sgid);
          try {
            // A device missing from configuration is logged and skipped; the alarm entity already
            // exists by this point.
            TelveTorDeviceConfigLocalHome zyxeldevicelocHome = (
                TelveTorDeviceConfigLocalHome)getLocalHome(
                    "TelveTorDeviceConfigLocal");
            TelveTorDeviceConfigLocal zldc = zyxeldevicelocHome.create();
            TelveTorStatus status = zldc.getDeviceStatus(sgid);
            log.info("Has the device alarm?" +
                zldc.getDeviceStatus(sgid).isAlarm());
            // Only a device not yet in alarm state is updated, so repeated alarms from one device
            // do not rewrite its status or topology.
            if (status.isAlarm() == false) {
              zldc.setDeviceStatus(sgid, status.setAlarm());
              //取得TopologyMgrEJB
              TopologyMgrLocalHome topologyHome;
              TopologyMgrLocal topologyMgrLocal;
              topologyHome = (TopologyMgrLocalHome)getLocalHome(
                  "TopologyMgrLocal");
              topologyMgrLocal = topologyHome.create();
              // The topology flag set here is cleared by refreshTopology once the device's last
              // active alarm is archived.
              topologyMgrLocal.setDeviceAlarmed(sgid, true);
              topologyMgrLocal.remove();
            }
            zldc.remove();
          }
          catch (Exception ex) {
            log.info("device doesn't in database!");
          }
        }
        catch (Exception ex) {
          log.info("device id is error!");
        }
      }
      
      String msg;
      // Message text followed by severity and msgType, e.g. "Link down-----3------0". The same
      // text is posted and used as the e-mail body.
      msg = alarm.get("message") + "-----" + ( ( (Byte) (alarm.get("severity"))).byteValue())
          + "------" + ( ( (Byte) (alarm.get("msgType"))).byteValue());
      MessagePoster.post(msg, (String) alarm.get("source"));
      
      // An empty string means no recipient was configured or found, and then the notifier is never
      // created.
      String emails = getReporterEmails(sgidSet);
      if (!emails.equals("")) {
        NotifierLocalHome notifierHome;
        NotifierLocal notifierLocal;

        //取得NotifierEJB
        notifierHome = (NotifierLocalHome)getLocalHome("NotifierLocal");
        notifierLocal = notifierHome.create();
        notifierLocal.notify(emails, "Alarm Report", msg, false);

        notifierLocal.remove();
      }
      log.debug("Exit  AlarmMgrEJB.createAlarm");
      return alarmLocal.getAlarmID();
    }
    catch (AlarmMgrException ex) {
      log.error("AlarmMgrEJB.createAlarm AlarmMgrException. ");
      throw ex;
    }
    catch (Exception ex) {
      log.error("AlarmMgrEJB.createAlarm Exception. ");
      // Any failure other than AlarmMgrException, including entity creation, is reported as error
      // code 6 with an empty detail.
      exception.addError(new ErrorInfo(6, ""));
      throw exception;
    }
  }


  /**
   * can edit, but cannot create.
   * @throws AlarmMgrException
   */
  public void editAlarm(DynaBean alarm) throws AlarmMgrException {
    // Loads the existing entity by alarmID (error 5 if it is absent) and copies the bean's values
    // onto it with alarmID held back, so the key cannot change. Other failures become error code
    // 7.
    log.debug("Enter AlarmMgrEJB.editAlarm");
    AlarmMgrException exception = new AlarmMgrException();
    try {
      AlarmLocal alarmLocal = getAlarm( (Long) alarm.get("alarmID"));
      Collection unableFields = new Vector(1);
      unableFields.add("alarmID");
      alarmLocal.setData(alarm, unableFields);
    }
    catch (AlarmMgrException ex) {
      log.error("Enter  AlarmMgrEJB.editAlarm : " + ex.getMessage(), ex);
      throw ex;
    }
    catch (Exception ex) {
      log.error("EnterAlarmMgrEJB.editAlarm : " + ex.getMessage(), ex);
      exception.addError(new ErrorInfo(7, ""));
      throw exception;
    }
    log.debug("Exit AlarmMgrEJB.editAlarm");
  }

  /**
   * move the alarm into HistoryAlarm.
   * @throws AlarmMgrException
   */
  private void deleteAlarm(Long alarmID) throws AlarmMgrException {

	  // Archives one active alarm: copies its data into a new HistoryAlarm row marked status 2
	  // with the clearing time, then removes the active row.
	  log.debug("Enter AlarmMgrEJB.deleteAlarm");
	  AlarmMgrException exception = new AlarmMgrException();
	  try {
		  AlarmLocal alarmLocal = getAlarm(alarmID);
		  // msgType and source are read while the entity still exists; after remove they can no
		  // longer be read from it.
		  byte type = alarmLocal.getMsgType();

			  DynaBean alarm = new AlarmBean().getInstance();
			  alarm = alarmLocal.getData(alarm);
			  
			  String strMac = alarmLocal.getSource();
			  // Status 2 marks the archived copy as cleared, where createAlarm set status 0.
			  alarm.set("status", new Byte((byte) 2));
			  alarm.set("clearedTime",
					  new Long(System.currentTimeMillis()));
			  ((HistoryAlarmLocalHome)getLocalHome("HistoryAlarmLocal")).create(alarm, new Vector(1));
			  // The history row is created first. If create throws, remove is never reached and
			  // the active alarm stays.
			  alarmLocal.remove();
			  
			  // Only device alarms queue their source for refreshTopology. The HashSet keeps each
			  // source once, however many of its alarms are cleared.
			  if ( type == 0 ) {
				  deviceMacSet.add(strMac);
			  }
			  
			  LogHelper.log("Alarm Manager",
                       "Alarm purge", "Alarm is cleared into HistoryAlarm.", "");
	  } catch (AlarmMgrException ex) {
		  log.error("Enter  AlarmMgrEJB.editAlarm : " + ex.getMessage(), ex);
		  throw ex;
	  } catch (Exception ex) {
		  log.error("AlarmMgrEJB.deleteAlarm : " + ex.getMessage(), ex);
		  // Failures other than AlarmMgrException map to error code 8.
		  exception.addError(new ErrorInfo(8, ""));
		  throw exception;
	  }
	  log.debug("Exit AlarmMgrEJB.deleteAlarm");
  }

  /**
   * Clears the alarm flag of one device, but only when getAlarmByMac finds no remaining active
   * alarm for that source; otherwise it does nothing. The source is first normalized to 12
   * characters. Longer values keep their last 12, so "00001122334455" becomes "001122334455".
   * Shorter ones are left-padded with zeros, so "FF" becomes "0000000000FF".
   */
  private void refreshTopology(String strMac) throws AlarmMgrException{
  	log.debug("Enter AlarmMgrEJB.refreshTopology");
  	
      try {
      	
  		if (getAlarmByMac(strMac).isEmpty()) {
  			String mac;
  			if (strMac.length() >= 12) mac = strMac.substring(strMac.length() - 12, strMac.length());
  			else {
  				String newMac = "000000000000";
  				// pad the mac with leading zeros to 12 digits
  				mac = newMac.substring(0, 12 - strMac.length()) + strMac;
  			}
  			
  			Long sgid = new Long(Converter.MAC2SGID(mac));
  	          try {
  	          	log.info("set Device " + mac + sgid +" Unset Alarm");
  	              TelveTorDeviceConfigLocalHome zyxeldevicelocHome = (
  	                  TelveTorDeviceConfigLocalHome)getLocalHome(
  	                      "TelveTorDeviceConfigLocal");
  	              TelveTorDeviceConfigLocal zldc = zyxeldevicelocHome.create();
  	              TelveTorStatus status = zldc.getDeviceStatus(sgid);
  	              log.debug("--got TelveTorStatus object--" + sgid);
  	              // unSetAlarm returns the status value that setDeviceStatus writes back for the
  	              // device.
  	              TelveTorStatus newStatus = status.unSetAlarm();
  	              log.debug("--unset TelveTorStatus object--" + sgid);
  	              zldc.setDeviceStatus(sgid, newStatus);
  	              log.debug("--set TelveTorStatus object--" + sgid);
  	              zldc.remove();
  	              
  	              log.debug("start to refresh toplogy:" + sgid);
  	              TopologyMgrLocalHome topologyHome = (
  	                  TopologyMgrLocalHome)getLocalHome("TopologyMgrLocal");
  	              TopologyMgrLocal topologyMgrLocal = topologyHome.create();
  	              log.debug("--got Topology local--");
  	              topologyMgrLocal.setDeviceAlarmed(sgid, false);
  	              log.debug("--set Top--" + sgid);
  	              topologyMgrLocal.remove();
  	              log.debug("Exit AlarmMgrEJB.refreshTopology");
  	          }
  	          catch (Exception ex) {
  	              // A device missing from configuration or topology is only logged, so clearing
  	              // still succeeds for the rest.
  	              log.info(
  	                  "The device isn't in database,and delete alarm is no effect!");
  	          }
  		}
      }
      catch (AlarmMgrException ex) {
              ex.printStackTrace();
              throw ex;
      }
  }
  
  /**
   * get a DynaBean alarm by alarmID.
   * @throws AlarmMgrException
   */
  public DynaBean getAlarm(DynaBean alarm) throws AlarmMgrException {
    // Looks up the entity by the bean's alarmID, passes the given bean to getData and returns what
    // it yields. A missing alarm surfaces as error code 5 from getAlarm(Long).
    log.debug("Enter AlarmMgrEJB.getAlarm");

    DynaBean dynamicAlarm = null;
    try {
      dynamicAlarm = this.getAlarm( (Long) alarm.get("alarmID")).getData(alarm);
    }
    catch (AlarmMgrException ex) {
      log.error("AlarmMgrEJB.getAlarm AlarmMgrException: " + ex.getMessage(), ex);
      throw ex;
    }
    catch (Exception ex) {
    	ex.printStackTrace();
      log.error("AlarmMgrEJB.getAlarm : " + ex.getMessage(), ex);
      throw new AlarmMgrException(ex.getMessage());
    }
    log.debug("Exit AlarmMgrEJB.getAlarm");
    return dynamicAlarm;
  }

  /**
   * A FinderException, meaning no alarm has that key, becomes error code 5. Other lookup failures
   * become an AlarmMgrException carrying only the message.
   */
  public AlarmLocal getAlarm(Long alarmID) throws AlarmMgrException {
    log.debug("Enter AlarmMgrEJB.getAlarm(Long)");
    AlarmMgrException exception = new AlarmMgrException();
    try {
      log.debug("Exit AlarmMgrEJB.getAlarm(Long)");
      return ((AlarmLocalHome)this.getLocalHome("AlarmLocal")).findByPrimaryKey(alarmID);
    }
    catch (FinderException ex) {
      exception.addError(new ErrorInfo(5, ""));
      throw exception;
    }
    catch (AlarmMgrException ex) {
      log.error("AlarmMgrEJB.getAlarm AlarmMgrException: " + ex.getMessage(), ex);
      throw ex;
    }
    catch (Exception ex) {
      log.error("AlarmMgrEJB.getAlarm Exception");
      throw new AlarmMgrException(ex.getMessage());
    }
  }

  /**
   * Loads every active alarm, sorts them newest first and turns each into a DynaBean.
   * convertLocalToDynaBean looks each alarm up again by ID, so there is one extra finder call per
   * alarm.
   */
  public Collection getAlarmAll() throws AlarmMgrException {
    log.debug("Enter AlarmMgrEJB.getAlarmAll");
    try {
      log.debug("Exit AlarmMgrEJB.getAlarmAll");
      return convertLocalToDynaBean( ( (AlarmLocalHome) getLocalHome("AlarmLocal")).
                                    findAll());
    }
    catch (Exception ex) {
      log.error("AlarmMgrEJB.getAlarmAll Exception");
      throw new AlarmMgrException(ex.getMessage());
    }
  }

  /**
   * Uses the same row mapping as the condition queries, but filters only by source and an ID cap.
   * The cap is always applied here, whereas getConditionStatement adds it only when it is
   * positive. The sgid argument is decimal and is matched against the stored hex form, so "255"
   * becomes source "00FF".
   */
  private Collection getAlarmAll(long maxAlarmID, String sgid) throws AlarmMgrException{
    log.debug("Enter AlarmMgrEJB.getAlarmAll(long, String)");
    // "where 1" is always true, so every later condition can be appended as " and (...)" without
    // tracking which one comes first.
    String sqlStr = "select * from Alarm where 1 " +
  		  "and (AlarmID<=" + maxAlarmID + ") ";
    if (null != sgid && !sgid.equals("")) {
  	  String strsgid = "00";
  	  strsgid += Long.toHexString(new Long(sgid).longValue()).toUpperCase();
        sqlStr += " and (source=\"" + strsgid +"\") ";
    }
   sqlStr += " order by alarmID desc ";
    log.debug("---the sql statement is---" + sqlStr);
    Statement stmt = null;
    try{
    	stmt = CommonFunc.getDBStatement();
        ResultSet rs = stmt.executeQuery(sqlStr);
        rs.beforeFirst();
        Collection alarmList = new Vector();
    // Each row becomes an AlarmBean DynaBean holding the active-alarm columns; clearedTime is set
    // only by the HistoryAlarm queries.
    while(rs.next()) {
        DynaBean alarm = new AlarmBean().getInstance();
        alarm.set("alarmID", new Long(rs.getLong("alarmID")));
    	alarm.set("source", rs.getString("source"));
        alarm.set("msgType", new Byte(rs.getByte("msgType")));
        alarm.set("count", new Integer(rs.getInt("count")));
        alarm.set("severity", new Byte(rs.getByte("severity")));
        alarm.set("devTimeStamp", new Long(rs.getLong("devTimeStamp")));
        alarm.set("vantageTimeStamp", new Long(rs.getLong("vantageTimeStamp")));
        alarm.set("status", new Byte(rs.getByte("status")));
        alarm.set("message", rs.getString("message"));
        alarm.set("acker", rs.getString("acker"));
        alarm.set("ackedTime", new Long(rs.getLong("ackedTime")));
        alarmList.add(alarm);
        }
    log.debug("Exit AlarmMgrEJB.getAlarmAll(long, boolean");
      return alarmList;

    }catch(Exception ex){
      log.error("AlarmMgrEJB.getAlarmAll(long, String) Exception: " + ex.getMessage(), ex);

      throw new AlarmMgrException( ex.getMessage());
    }
   finally {
	   CommonFunc.closeStatement(stmt);
   }
  }
  
  /**
   * Combines the sgid parameter's source filter with the clauses from getConditionStatement, so a
   * source given in conditionBean narrows the result further. Results come back highest alarmID
   * first.
   */
  private Collection getAlarmAllByConditions(DynaBean conditionBean, long maxAlarmID, String sgid) throws AlarmMgrException{
	    log.debug("Enter AlarmMgrEJB.getAlarmAllByConditioins()");

    String conditionStr = getConditionStatement(conditionBean, maxAlarmID);

    String sqlStr = "select * from Alarm where 1 ";
    if (null != sgid && !sgid.equals("")) {
   	  String strsgid = "00";
   	  strsgid += Long.toHexString(new Long(sgid).longValue()).toUpperCase();
        sqlStr += " and (source=\"" + strsgid +"\") ";
    }
    
   sqlStr += conditionStr;
   sqlStr += " order by alarmID desc ";
    log.debug("---the sql statement is---" + sqlStr);
    
    Statement stmt = null;
    try{
    	stmt = CommonFunc.getDBStatement();
        ResultSet rs = stmt.executeQuery(sqlStr);
        rs.beforeFirst();
        Collection alarmList = new Vector();
    while(rs.next()) {
        DynaBean alarm = new AlarmBean().getInstance();
        alarm.set("alarmID", new Long(rs.getLong("alarmID")));
    	alarm.set("source", rs.getString("source"));
        alarm.set("msgType", new Byte(rs.getByte("msgType")));
        alarm.set("count", new Integer(rs.getInt("count")));
        alarm.set("severity", new Byte(rs.getByte("severity")));
        alarm.set("devTimeStamp", new Long(rs.getLong("devTimeStamp")));
        alarm.set("vantageTimeStamp", new Long(rs.getLong("vantageTimeStamp")));
        alarm.set("status", new Byte(rs.getByte("status")));
        alarm.set("message", rs.getString("message"));
        alarm.set("acker", rs.getString("acker"));
        alarm.set("ackedTime", new Long(rs.getLong("ackedTime")));
        alarmList.add(alarm);
        }
    log.debug("Exit AlarmMgrEJB.getAlarmAllByConditions()");
      return alarmList;

    }catch(Exception ex){
      log.error("AlarmMgrEJB.getAlarmAllByConditions() Exception: " + ex.getMessage(), ex);

      throw new AlarmMgrException( ex.getMessage());
    }
   finally {
	   CommonFunc.closeStatement(stmt);
   }    
}

  /**
   * get the alarms of the given severity, newest first.
   */
  public Collection getAlarmBySeverity(byte severity) throws AlarmMgrException {
    // The ordering is done in memory by vantageTimeStamp through sortAlarmLocals, not by the
    // finder.
    log.debug("Enter AlarmMgrEJB.getAlarmBySeverity");
    try {
      log.debug("Exit AlarmMgrEJB.getAlarmBySeverity");
      return sortAlarmLocals( ( (AlarmLocalHome) this.getLocalHome("AlarmLocal")).
                           findBySeverity(severity));
    }
    catch (Exception ex) {
      log.error("AlarmMgrEJB.getAlarmBySeverity Exception");
      throw new AlarmMgrException(ex.getMessage());
    }
  }

   /**
   * get the alarms of the given source mac, newest first.
   */
  public Collection getAlarmByMac(String mac) throws AlarmMgrException {
    // refreshTopology relies on this returning an empty collection once no active alarm for the
    // source remains.
    log.debug("Enter AlarmMgrEJB.getAlarmByMac");
    try {
      log.debug("Exit AlarmMgrEJB.getAlarmByMac");
      return sortAlarmLocals( ( (AlarmLocalHome) this.getLocalHome("AlarmLocal")).
                           findByMac(mac));
    }
    catch (Exception ex) {
      log.error("AlarmMgrEJB.getAlarmByMac Exception");
      throw new AlarmMgrException(ex.getMessage());
    }
  }

  /**
   * History counterpart of getAlarm(DynaBean): looks the alarmID up in HistoryAlarm and fills the
   * bean through getData.
   */
  public DynaBean getHistoryAlarm(DynaBean alarm) throws AlarmMgrException {
    log.debug("Enter AlarmMgrEJB.getHistoryAlarm");

    DynaBean dynamicAlarm = null;
    try {
      dynamicAlarm = this.getHistoryAlarm( (Long) alarm.get("alarmID")).getData(alarm);
    }
    catch (AlarmMgrException ex) {
      log.error("AlarmMgrEJB.getHistoryAlarm AlarmMgrException: " + ex.getMessage(), ex);
      throw ex;
    }
    catch (Exception ex) {
    	ex.printStackTrace();
      log.error("AlarmMgrEJB.getHistoryAlarm : " + ex.getMessage(), ex);
      throw new AlarmMgrException(ex.getMessage());
    }
    log.debug("Exit AlarmMgrEJB.getHistoryAlarm");
    return dynamicAlarm;
  }

  /**
   * A missing history alarm maps to error code 5, the same code used for active alarms.
   */
  public HistoryAlarmLocal getHistoryAlarm(Long alarmID) throws AlarmMgrException {
    log.debug("Enter AlarmMgrEJB.getHistoryAlarm(Long)");

    AlarmMgrException exception = new AlarmMgrException();
    try {
      log.debug("Exit AlarmMgrEJB.getHistoryAlarm(Long)");
      return ( (HistoryAlarmLocalHome) this.getLocalHome("HistoryAlarmLocal")).
                           findByPrimaryKey(alarmID);
    }
    catch (FinderException ex) {
      exception.addError(new ErrorInfo(5, ""));
      throw exception;
    }
    catch( AlarmMgrException ex ) {
    	log.error("AlarmMgrEJB.getHistoryAlarm : " + ex.getMessage(), ex);
      throw ex;
    }
    catch (Exception ex) {
      log.error("AlarmMgrEJB.getHistoryAlarm Exception");
      throw new AlarmMgrException(ex.getMessage());
    }
  }

   /**
    * Unlike getAlarmAll, this result is not re-sorted; it keeps the order in which findAll returns
    * the entities.
    */
   public Collection getHistoryAlarmAll() throws AlarmMgrException {
    log.debug("Enter AlarmMgrEJB.getHistoryAlarmAll");
    try {
      log.debug("Exit AlarmMgrEJB.getHistoryAlarmAll");
      return convertHisLocalToDynaBean( ( (HistoryAlarmLocalHome) getLocalHome("HistoryAlarmLocal")).
                                    findAll());
    }
    catch (Exception ex) {
      log.error("AlarmMgrEJB.getHistoryAlarmAll Exception");
      throw new AlarmMgrException(ex.getMessage());
    }
  }
   /**
    * Removes one history row permanently. A missing ID gives error 5 from getHistoryAlarm; any
    * other failure gives error 8.
    */
   public void deleteHistoryAlarm (Long alarmID) throws AlarmMgrException {
    log.debug("Enter AlarmMgrEJB.deleteHistoryAlarm");
    AlarmMgrException exception = new AlarmMgrException();
    try {
      log.debug("deleteHistoryAlarm id :" + alarmID);
      HistoryAlarmLocal historyAlarmLocal = this.getHistoryAlarm(alarmID);
      historyAlarmLocal.remove();
    }
    catch (AlarmMgrException ex) {
      log.error("AlarmMgrEJB.deleteHistoryAlarm AlarmMgrException: " + ex.getMessage(), ex);
      throw ex;
    }
    catch (Exception ex) {
      log.error("AlarmMgrEJB.deleteHistoryAlarm : " + ex.getMessage(), ex);
      exception.addError(new ErrorInfo(8, ""));
      throw exception;
    }
    log.debug("Exit AlarmMgrEJB.deleteHistoryAlarm");
   }


  /**
   * change the Collection of AlarmLocal to Collection of DynaBean.
   * @throws AlarmMgrException
   */
  public Collection convertLocalToDynaBean(Collection localColl) throws AlarmMgrException {
    // Sorts first, then for each entity builds a fresh bean holding only its alarmID and fetches
    // the full data through getAlarm(DynaBean). The output order therefore matches the
    // newest-first sort.
    log.debug("Enter AlarmMgrEJB.convertLocalToDynaBean");
    Collection result = new Vector();
    Collection tmpColl = this.sortAlarmLocals(localColl);
    try {
      if (tmpColl == null || tmpColl.isEmpty()) {
        log.debug("Exit AlarmMgrEJB.convertLocalToDynaBean");
        return result;
      }
      Iterator i = tmpColl.iterator();
        for ( ; i.hasNext(); ) {
          DynaBean alarm = new AlarmBean().getInstance();
          alarm.set("alarmID", ( (AlarmLocal) i.next()).getAlarmID());
          result.add(getAlarm(alarm));
        }
    }
    catch (AlarmMgrException ex) {
      log.error("AlarmMgrEJB.convertLocalToDynaBean AlarmMgrException: " + ex.getMessage(), ex);
      throw ex;
    }
    catch (Exception ex) {
      log.error("AlarmMgrEJB.convertLocalToDynaBean Exception");
      throw new AlarmMgrException(ex.getMessage());
    }
    log.debug("Exit AlarmMgrEJB.convertLocalToDynaBean");
    return result;
  }

  /**
   * sort the collection of AlarmLocal in the way of time.
   * @throws AlarmMgrException
   */
  private Vector sortAlarmLocals(Collection localColl) throws AlarmMgrException {
    // Insertion sort by vantageTimeStamp, newest first. Each alarm goes before the first placed
    // alarm that is strictly older, or at the end, so equal timestamps keep their input order. For
    // timestamps 5, 9, 7 the vector grows [5], then [9,5], then [9,7,5]. The insert happens just
    // before break, so the iterator is not used after the vector changes. Cost grows quadratically
    // with the number of alarms.
    log.debug("Enter AlarmMgrEJB.sortAlarmLocals");

    try {
      if (localColl == null) {
        return new Vector();
      }
      Vector resultVec = new Vector();
      Iterator i1 = localColl.iterator();
      while (i1.hasNext()) {
        AlarmLocal alarm = (AlarmLocal) i1.next();
        if (resultVec.isEmpty()) {
          resultVec.add(alarm);
        }
        else {
          Iterator i2 = resultVec.iterator();
          while (i2.hasNext()) {
            AlarmLocal placedAlarm = (AlarmLocal) i2.next();
            if (alarm.getVantageTimeStamp() > placedAlarm.getVantageTimeStamp()) {
              resultVec.insertElementAt(alarm, resultVec.indexOf(placedAlarm));
              break;
            }
            else if (i2.hasNext() == false) {
              // Reached only when alarm is not newer than any element already placed, so it goes to
              // the end.
              resultVec.add(alarm);
              break;
            }
          }
        }
      }
      log.debug("Exit AlarmMgrEJB.sortAlarmLocals");
      return resultVec;
    }
    catch (Exception ex) {
      log.error("AlarmMgrEJB.sortAlarmLocals : " + ex.getMessage(), ex);
      throw new AlarmMgrException(ex.getMessage());
    }
  }

  /**
   * Applies the same newest-first insertion sort to beans, comparing their vantageTimeStamp Long
   * values. A bean whose timestamp is null fails when compared and ends as an AlarmMgrException.
   */
  private Vector sortAlarmDynaBeans(Collection dynaColl) throws AlarmMgrException {
    log.debug("Enter AlarmMgrEJB.sortAlarmDynaBeans");
    try {
      if (dynaColl == null) {
        return new Vector();
      }
      Vector resultVec = new Vector();
      Iterator iDyna = dynaColl.iterator();
      while (iDyna.hasNext()) {
        DynaBean alarm = (DynaBean) iDyna.next();
        if (resultVec.isEmpty()) {
          resultVec.add(alarm);
        }
        else {
          Iterator iReturn = resultVec.iterator();
          while (iReturn.hasNext()) {
            DynaBean temp = (DynaBean) iReturn.next();
            if ( ( (Long) alarm.get("vantageTimeStamp")).compareTo( (Long) temp.get(
                "vantageTimeStamp")) > 0) {
              resultVec.insertElementAt(alarm, resultVec.indexOf(temp));
              break;
            }
            else if (iReturn.hasNext() == false) {
              resultVec.add(alarm);
              break;
            }
          }
        }
      }
      log.debug("Exit AlarmMgrEJB.sortAlarmDynaBeans");
      return resultVec;
    }
    catch (Exception ex) {
      log.error("AlarmMgrEJB.sortAlarmDynaBeans : " + ex.getMessage(), ex);
      throw new AlarmMgrException(ex.getMessage());
    }
  }


  /**
   * change the Collection of HistoryAlarmLocal to Collection of DynaBean.
   * @throws AlarmMgrException
   */
  public Collection convertHisLocalToDynaBean(Collection localColl) throws AlarmMgrException {
    // Refetches each history entity by alarmID through getHistoryAlarm(DynaBean), keeping the
    // input order. Null or empty input yields an empty collection.
    log.debug("Enter AlarmMgrEJB.convertHisLocalToDynaBean");
    Collection result = new Vector();
    try {
      if (localColl == null || localColl.isEmpty()) {
        log.debug("Exit AlarmMgrEJB.convertHisLocalToDynaBean");
        return result;
      }
      Iterator i = localColl.iterator();
      while (i.hasNext()) {
        DynaBean alarm = new AlarmBean().getInstance();
        alarm.set("alarmID", ( (HistoryAlarmLocal) i.next()).getAlarmID());
        result.add(this.getHistoryAlarm(alarm));
      }
    }
    catch (AlarmMgrException ex) {
      log.error("AlarmMgrEJB.convertHisLocalToDynaBean AlarmMgrException: " + ex.getMessage(), ex);
      throw ex;
    }
    catch (Exception ex) {
      log.error("AlarmMgrEJB.convertHisLocalToDynaBean Exception");
      throw new AlarmMgrException(ex.getMessage());
    }
    log.debug("Exit AlarmMgrEJB.convertHisLocalToDynaBean");
    return result;
  }

  /**
   * respond the alarm by adding the ack.
   * @throws AlarmMgrException
   */
  public void respondAlarm (Collection ids, String acker) throws AlarmMgrException {
    log.debug("Enter AlarmMgrEJB.respondAlarm");
    Iterator i;
    try {
      if (ids == null || ids.isEmpty()) {
        log.debug("Exit AlarmMgrEJB.respondAlarm");
        return;
      }
      // atime is taken once, so every alarm in the batch carries an identical acknowledgement
      // time.
      long atime = System.currentTimeMillis();
      Long rid;
      AlarmLocal al;
      long time1 = System.currentTimeMillis();
      i = ids.iterator();
      // This first pass only looks up each ID. A missing one throws error 5 before any alarm is
      // acknowledged, so one bad ID leaves the whole batch unacknowledged.
      for (; i.hasNext(); ) {
        rid = (Long) i.next();
        al = this.getAlarm(rid);
      }

      long time2 = System.currentTimeMillis() - time1;
      log.debug("The time is: " + time2);


      // The second pass writes the acker and the shared time, looking each ID up again.
      i = ids.iterator();
      for (; i.hasNext(); ) {
        rid = (Long) i.next();
        al = this.getAlarm(rid);
        
        al.setAcker(acker);
        al.setAckedTime(atime);
      }
      
      long time3 = System.currentTimeMillis() - time1 - time2;
      log.debug("Another time is: " + time3); 
    }
    catch (AlarmMgrException e) {
      log.error("AlarmMgrEJB.respondAlarm AlarmMgrException: " + e.getMessage(), e);
      throw e;
    }
    catch (Exception ex) {
      log.error("AlarmMgrEJB.respondAlarm Exception: " + ex.getMessage(), ex);
      throw new AlarmMgrException(ex.getMessage());
    }
    log.debug("Exit AlarmMgrEJB.respondAlarm");
  }

  /**
   * respond all the alarm.
   * @throws AlarmMgrException
   */
  public void respondAllByCondition(DynaBean conditionBean, long maxAlarmID, String acker) throws AlarmMgrException {
    // Acknowledges every active alarm that matches the conditions and has an alarmID up to
    // maxAlarmID; no cap applies when maxAlarmID is not positive. Any failure, including an
    // AlarmMgrException, is rethrown as a new AlarmMgrException built from its message and is
    // logged only at debug level.
    log.debug("Enter AlarmMgrEJB.respondAllByCondition(long, String, responder)");

    try {
      Collection collIds = getAlarmIdAllByCondition(conditionBean, maxAlarmID);
      respondAlarm( collIds, acker);
      log.debug("Exit AlarmMgrEJB.respondAllByCondition(long, String, responder)");
    }catch(Exception ex) {
      log.debug("AlarmMgrEJB.respondAllByCondition Exception" + ex.getMessage());
      throw new AlarmMgrException(ex.getMessage());
    }

  }
  
  /**
   * Selects only the IDs, highest first, using the same clauses as the other condition queries.
   */
  private Collection getAlarmIdAllByCondition(DynaBean conditionBean, long maxAlarmID) throws AlarmMgrException{
	    log.debug("Enter AlarmMgrEJB.getAlarmIdAllByCondition(long, String)");


	    Statement stmt = null;
	    String sqlStr;
	    try{
	        sqlStr = getConditionStatement(conditionBean, maxAlarmID);
	        sqlStr = "select alarmID from Alarm where 1 " + sqlStr;
	            
	        sqlStr += " order by alarmID desc ";
	        log.debug("---the sql statement is---" + sqlStr);
	    	stmt = CommonFunc.getDBStatement();
	        ResultSet rs = stmt.executeQuery(sqlStr);
	        rs.beforeFirst();
	        Collection alarmIdList = new Vector();
	    while(rs.next()) {
	        alarmIdList.add(new Long(rs.getLong("alarmID")));
	        }
	    log.debug("Exit AlarmMgrEJB.getAlarmIdAllByCondition(long, sgid)");
	      return alarmIdList;

	    }catch(Exception ex){
	      log.error("AlarmMgrEJB.getAlarmIdAllByCondition(long, String) Exception: " + ex.getMessage(), ex);

	      throw new AlarmMgrException( ex.getMessage());
	    }
	   finally {
		   CommonFunc.closeStatement(stmt);
	   }
	  }
  
  /**
   * ID-only version of getAlarmAll(long, String). The cap is always applied, and the decimal sgid
   * is matched as "00" plus upper-case hex.
   */
  private Collection getAlarmIdAll(long maxAlarmID, String sgid) throws AlarmMgrException{
	    log.debug("Enter AlarmMgrEJB.getAlarmIdAll(long, String)");
	    String sqlStr = "select alarmID from Alarm where 1 " +
	  		  "and (AlarmID<=" + maxAlarmID + ") ";
	    if (null != sgid && !sgid.equals("")) {
	  	  String strsgid = "00";
	  	  strsgid += Long.toHexString(new Long(sgid).longValue()).toUpperCase();
	        sqlStr += " and (source=\"" + strsgid +"\") ";
	    }
	   sqlStr += " order by alarmID desc ";
	    log.debug("---the sql statement is---" + sqlStr);
	    Statement stmt = null;
	    try{
	    	stmt = CommonFunc.getDBStatement();
	        ResultSet rs = stmt.executeQuery(sqlStr);
	        rs.beforeFirst();
	        Collection alarmIdList = new Vector();
	    while(rs.next()) {
	        alarmIdList.add(new Long(rs.getLong("alarmID")));
	        }
	    log.debug("Exit AlarmMgrEJB.getAlarmIdAll(long, sgid)");
	      return alarmIdList;

	    }catch(Exception ex){
	      log.error("AlarmMgrEJB.getAlarmAll(long, String) Exception: " + ex.getMessage(), ex);

	      throw new AlarmMgrException( ex.getMessage());
	    }
	   finally {
		   CommonFunc.closeStatement(stmt);
	   }  	  
  }

  /**
   * clear the alarm.
   * @param alarmIds Collection of Long
   * @throws AlarmMgrException
   */
  public void clearAlarm(Collection alarmIds) throws AlarmMgrException {
    // Runs in a fixed order: archive every listed alarm, then refresh topology for each collected
    // device source, then purge history. The refresh must follow all deletions, because
    // refreshTopology unflags a device only when none of its alarms remain active. A failure on
    // any ID stops the loop, leaving later IDs active and skipping the refresh and the purge.
    log.debug("Enter AlarmMgrEJB.clearAlarm");
    // A fresh set is made for each call, so sources from an earlier call are not refreshed again.
    deviceMacSet = new HashSet();
    try {
      // Null or empty input returns before any refresh or purge.
      if (alarmIds == null || alarmIds.isEmpty()) {
        log.debug("Exit AlarmMgrEJB.clearAlarm");
        return;
      }
      
      for (Iterator i = alarmIds.iterator (); i.hasNext (); ) {
          Long id = (Long) i.next ();
          this.deleteAlarm (id);
      }

      for(Iterator iMac = deviceMacSet.iterator(); iMac.hasNext(); ) {
        String mac = (String)iMac.next();
        this.refreshTopology(mac);
      }
      // Each clear also deletes history alarms whose vantageTimeStamp is more than 3 days old.
      this.purgeHisAlarm(3);
    }
    catch (AlarmMgrException e) {
      log.error("AlarmMgrEJB.clearAlarm AlarmMgrException: " + e.getMessage(), e);
      throw e;
    }
    catch (Exception ex) {
      log.error("AlarmMgrEJB.clearAlarm Exception: " + ex.getMessage(), ex);
      throw new AlarmMgrException(ex.getMessage());
    }
    log.debug("Exit AlarmMgrEJB.clearAlarm");
  }


  /**
   * Report the alarm.
   * @throws AlarmMgrException
   */
  public void reportAlarm (DynaBean conditionBean, long maxAlarmID) throws AlarmMgrException {
    // Reports all active alarms that match the conditions. The sgid set is empty, so
    // getReporterEmails returns only the extra recipients and never device owners.
    log.debug("Enter AlarmMgrEJB.reportAlarm(Dynabean, long, String");
    try {
        Collection alarms = getAlarmAllByConditions(conditionBean, maxAlarmID, null);
        TreeSet sgidSet = new TreeSet();
        reportAlarm(alarms, sgidSet);
        
    }
    catch (AlarmMgrException e) {
      log.error("AlarmMgrEJB.reportAlarm(Dynabean, long, String) AlarmMgrException: " + e.getMessage(), e);
      throw e;
    }
    log.debug("Exit AlarmMgrEJB.reportAlarm(Dynabean, long, String");
  }

  /**
   * The sgid is a decimal string. It is parsed to a Long for the owner lookup and converted to hex
   * for the source filter. A null sgid reports all sources without owner addresses. A non-numeric
   * sgid throws a NumberFormatException that this method does not wrap.
   */
  public void reportAlarmDevice (DynaBean conditionBean, long maxAlarmID, String sgid) throws AlarmMgrException {
    log.debug("Enter AlarmMgrEJB.reportAlarmDevice");
    TreeSet sgidSet = new TreeSet();
    if (sgid != null) {
        sgidSet.add(new Long(sgid));
    }
    Collection alarms = getAlarmAllByConditions(conditionBean, maxAlarmID, sgid);
    reportAlarm(alarms, sgidSet);
    log.debug("Exit AlarmMgrEJB.reportAlarmDevice");
  }

  /**
   * Writes the alarms to a CSV file without the three time columns, mails it and deletes it. If
   * saveCSVFile returns false, this becomes error code 9.
   */
  private void reportAlarm (Collection alarms, TreeSet sgidSet) throws AlarmMgrException {
    log.debug("Enter AlarmMgrEJB.reportAlarm");
    AlarmMgrException ex = new AlarmMgrException();

    // With ZYCNM_DEPLOY_HOME set to /opt/app on Unix, the path reads /opt/app/data/log/alarmreport
    // followed by the current milliseconds and .csv.
    String filename = SystemEnvironmentVariables.get ("ZYCNM_DEPLOY_HOME") + File.separator +
                      "data" + File.separator + "log" + File.separator + "alarmreport" +
                      System.currentTimeMillis() + ".csv";
    log.debug("---the size of alarms are " + alarms.size() + "---");
    try {
      log.debug ("alarm report filename: " + filename);

      TreeSet removeFields = new TreeSet ();
      removeFields.add("devTimeStamp");
      removeFields.add("vantageTimeStamp");
      removeFields.add("ackedTime");
      if (!CommonFunc.saveCSVFile(alarms, filename, removeFields)) {
          ex.addError(new ErrorInfo (9, ""));
          throw ex;
      }
      String emails = getReporterEmails(sgidSet);
      log.debug(emails);
      if (!emails.equals("")) {
        NotifierLocalHome notifierHome;
        NotifierLocal notifierLocal;

        //取得NotifierEJB
        notifierHome = (NotifierLocalHome) this.getLocalHome("NotifierLocal");
        notifierLocal = notifierHome.create();
        // Here the file name goes where createAlarm passes the message text, and the last argument
        // is true instead of false.
        notifierLocal.notify(emails, "Alarm Report", filename, true);

        notifierLocal.remove();

      }

      // The file is removed whether or not a mail was sent.
      CommonFunc.deleteFile (filename);


    }
    catch (AlarmMgrException ea) {
      log.error("AlarmMgrEJB.reportAlarm AlarmMgrException: " + ea.getMessage(), ea);
      throw ea;
    }

    catch(Exception ex1 ) {
      log.error("AlarmMgrEJB.reportAlarm Exception: " + ex1.getMessage(), ex1);
      throw new AlarmMgrException(ex1.getMessage());
    }
    log.debug("Exit AlarmMgrEJB.reportAlarm");
  }


  /**
   * get the history alarms according to DynaBean conditions.
   * the value MEAN:
   * days : int 0 means All; >0 means get the days of history alarm
   * msgType : Byte null means all type.
   * severity : Byte null means all severity.
   * responder : String null means all
   * source : String sgid of the device, null or empty means all
   * @throws AlarmMgrException
   */
  public Collection getHisAlarmByConditions(DynaBean conditions) throws AlarmMgrException {
    // Unlike getConditionStatement, this method requires days. A null days fails as an
    // AlarmMgrException from the unboxing error, and a negative value gives error 4 for "days". A
    // responder of "" is still applied and matches only an empty acker. The query has no ORDER BY;
    // rows are sorted newest first by vantageTimeStamp afterwards.
    log.debug("Enter AlarmMgrEJB.getHisAlarmByConditions");
    AlarmMgrException ex = new AlarmMgrException();
    String sqlStr = "select * from HistoryAlarm where 1";
    Statement stmt = null;
    try {
      log.info("enter getHisAlarmByConditions");
    	Integer days =
            (Integer) conditions.get("days");
        Byte msgType =
            (Byte) conditions.get("msgType");
        Byte severity =
            (Byte) conditions.get("severity");
        String responder =
            (String) conditions.get("responder");
          String strSgid = (String)    conditions.get("source");
        if (days.intValue() < 0) {
            ex.addError( new ErrorInfo(4, "days"));
            throw ex;
        }
        // get the alarm by sgid.
        if (strSgid != null && !strSgid.equals("")) {
      	  String tSgid = "00";
      	  tSgid += Long.toHexString(new Long(strSgid).longValue()).toUpperCase();
            sqlStr = sqlStr + " and (source=\"" + tSgid + "\")";
        }
        long thisTime = System.currentTimeMillis();
        // get the alarm by days
        if (days.intValue() != 0) {
            long base = 24 * 60 * 60 * 1000; // one day
            // With days 2 and now at 1,000,000,000 ms, start is 1,000,000,000 - 172,800,000 =
            // 827,200,000, so the window covers the last 48 hours and includes both ends.
            long start = thisTime - days.longValue() * base;
            long end = thisTime;
            sqlStr += " and (vantageTimeStamp between " + start +" and " + end + ")";
         }

         // get the alarm by msgType
         if (msgType != null) {
        	 sqlStr += " and (msgType=" + msgType.byteValue() +") ";
         }
         // get the alarm by severity
         if (severity != null) {
        	 sqlStr += " and (severity=" + severity.byteValue() +" )";
         }
         // get the alarm by responder
         if (responder != null) {
        	 // Backslashes are doubled before quotes are escaped. In the other order, the
        	 // backslash added for each quote would be doubled as well. So a"b is written as a\"b,
        	 // and a\b as a\\b.
        	 sqlStr += " and (acker=\"" + responder.replace("\\", "\\\\").replace("\"", "\\\"") +"\")";
         }         
         log.info("getHisAlarmByConditions sqlStr:" + sqlStr);
     	stmt = CommonFunc.getDBStatement();
         ResultSet rs = stmt.executeQuery(sqlStr);
         rs.beforeFirst();
         Collection alarmList = new Vector();
     while(rs.next()) {
         DynaBean alarm = new AlarmBean().getInstance();
         alarm.set("alarmID", new Long(rs.getLong("alarmID")));
     	alarm.set("source", rs.getString("source"));
         alarm.set("msgType", new Byte(rs.getByte("msgType")));
         alarm.set("count", new Integer(rs.getInt("count")));
         alarm.set("severity", new Byte(rs.getByte("severity")));
         alarm.set("devTimeStamp", new Long(rs.getLong("devTimeStamp")));
         alarm.set("vantageTimeStamp", new Long(rs.getLong("vantageTimeStamp")));
         alarm.set("status", new Byte(rs.getByte("status")));
         alarm.set("message", rs.getString("message"));
         alarm.set("acker", rs.getString("acker"));
         alarm.set("ackedTime", new Long(rs.getLong("ackedTime")));
         alarm.set("clearedTime", new Long(rs.getLong("clearedTime")));
         alarmList.add(alarm);
         }
      log.debug("Exit AlarmMgrEJB.getHisAlarmByConditions");
      // Sorted in memory because the SQL has no order by clause.
      return sortAlarmDynaBeans(alarmList);        
    }
    catch (AlarmMgrException ex1) {
      log.error(
          "AlarmMgrEJB.getHisAlarmByConditions AlarmMgrException: " +
          ex1.getMessage(), ex1);
      throw ex1;
    }
    catch (Exception ex1) {
      log.error("AlarmMgrEJB.getHisAlarmByConditions Exception: " + ex1.getMessage(), ex1);
      throw new AlarmMgrException(ex1.getMessage());
    }
    finally {
    	CommonFunc.closeStatement(stmt);
    }
  }

  /**
   * get the alarms according to DynaBean conditions.
   * @throws AlarmMgrException
   */
  public Collection getAlarmByConditions(DynaBean conditions) throws AlarmMgrException {
    // Passes 0 as the ID cap, so no alarmID limit applies. The SQL orders by alarmID descending,
    // and sortAlarmDynaBeans then reorders by vantageTimeStamp. That sort keeps input order on
    // ties, so alarms with equal timestamps stay highest ID first.
    log.debug("Enter AlarmMgrEJB.getAlarmByConditions");
    String sqlStr = "select * from Alarm where 1 ";
    Statement stmt = null;
    try {
      log.info("enter getAlarmByConditions");
      sqlStr += getConditionStatement(conditions, 0);
      sqlStr += " order by alarmID desc ";
      log.debug("getAlarmByConditions sqlStr:" + sqlStr);
      stmt = CommonFunc.getDBStatement();
      ResultSet rs = stmt.executeQuery(sqlStr);
      rs.beforeFirst();
      Collection alarmList = new Vector();
      while( rs.next()) {
	        DynaBean alarm = new AlarmBean().getInstance();
	        alarm.set("alarmID", new Long(rs.getLong("alarmID")));
	    	alarm.set("source", rs.getString("source"));
	        alarm.set("msgType", new Byte(rs.getByte("msgType")));
	        alarm.set("count", new Integer(rs.getInt("count")));
	        alarm.set("severity", new Byte(rs.getByte("severity")));
	        alarm.set("devTimeStamp", new Long(rs.getLong("devTimeStamp")));
	        alarm.set("vantageTimeStamp", new Long(rs.getLong("vantageTimeStamp")));
	        alarm.set("status", new Byte(rs.getByte("status")));
	        alarm.set("message", rs.getString("message"));
	        alarm.set("acker", rs.getString("acker"));
	        alarm.set("ackedTime", new Long(rs.getLong("ackedTime")));
	        alarmList.add(alarm);
      }
      log.debug("Exit AlarmMgrEJB.getAlarmByConditions");
      return sortAlarmDynaBeans(alarmList);
    }
    catch(AlarmMgrException ex1) {
      log.error("AlarmMgrEJB.getAlarmByConditions AlarmMgrException: " + ex1.getMessage(), ex1);
      throw ex1;
    }
    catch(Exception ex1) {
      log.error("AlarmMgrEJB.getAlarmByConditions Exception: " + ex1.getMessage(), ex1);
      throw new AlarmMgrException(ex1.getMessage());
    }
    finally {
    	CommonFunc.closeStatement(stmt);
    }
  }



  /**
   * purge the history alarm.
   * @throws AlarmMgrException
   */
  private void purgeHisAlarm(int days) throws AlarmMgrException {
    // Deletes history rows by vantageTimeStamp, the time the alarm was raised, not the time it was
    // cleared. For days 3 the threshold is now minus 259,200,000 ms. The L suffix makes the
    // product a long, so large day counts do not overflow int.
    log.debug("Enter AlarmMgrEJB.purgeHisAlarm");
    Statement stmt = null;

    try {
       LogHelper.log("Alarm Manager",
                     "Alarm purge", "Start to historyAlarm purge...", "");
       long now = System.currentTimeMillis();
       long t = now - days * 86400000L;
       String sqlStr = "delete from HistoryAlarm where vantageTimeStamp< " +t;
       log.debug("purgeHisAlarm sqlStr:" + sqlStr);
       stmt = CommonFunc.getDBStatement();
       stmt.executeUpdate(sqlStr);


       LogHelper.log("Alarm Manager",
                     "Alarm purge", "HistoryAlarm purge end.", "");

    }
    catch (Exception ex1) {
      log.error("AlarmMgrEJB.purgeHisAlarm Exception: " + ex1.getMessage(), ex1);
      throw new AlarmMgrException(ex1.getMessage());
    }
    finally {
      CommonFunc.closeStatement(stmt);
    }
    log.debug("Exit AlarmMgrEJB.purgeHisAlarm");
  }


  private String getReporterEmails(TreeSet sgids) throws AlarmMgrException {
    log.debug("Enter AlarmMgrEJB.getReporterEmails");
    String emails = "";
    try {
      SystemInfoMgrLocalHome systemInfoHome;
      SystemInfoMgrLocal systemInfoLocal;

      //取得本地的SystemInfoMgrEJB
      systemInfoHome = (SystemInfoMgrLocalHome)this.getLocalHome("SystemInfoMgrLocal");
      systemInfoLocal = systemInfoHome.create();
      String otherEmails = systemInfoLocal.
          getSysInfo("notification.alarm.others");
      otherEmails = otherEmails.trim();
      String owner =
          systemInfoLocal.getSysInfo("notification.alarm.owner");
      owner = owner.trim();
      String othersParam = systemInfoLocal.
          getSysInfo("notification.alarm.others.enable");
      othersParam = othersParam.trim();
      String others = systemInfoLocal.
          getSysInfo("notification.alarm.others");
      others = others.trim();
      systemInfoLocal.remove();

      // When the notification.alarm.others setting is the literal false, no address is returned,
      // before the owner and enable flags are consulted.
      if (otherEmails.equals("false")) {
        return emails;
      }
      if (owner.equals("true")) {
          log.debug("alarmNotifyOwner is true");
        if ( !sgids.isEmpty()) {
          TelveTorDeviceConfigLocalHome zyxeldevicelocHome =
              (TelveTorDeviceConfigLocalHome)getLocalHome(
                  "TelveTorDeviceConfigLocal");
          TelveTorDeviceConfigLocal zldc = zyxeldevicelocHome.create();
          for (Iterator i = sgids.iterator(); i.hasNext(); ) {
              Long sgid = (Long)i.next();
              log.debug("the device's sgid is " + sgid.longValue());
              
              try {
                  // The address is reached through the device's hook and its contact record. A
                  // null or failure anywhere in that chain is caught, treated as no owner e-mail,
                  // and that device is skipped.
                  emails += "," + zldc.getTelveTorDevice(sgid).getDeviceHookCmr().getContactInfoCmr().getEmail();
              } catch (Exception ex) {
                  log.info("The device haven't no Owner Email.");
              }
          }
          log.debug("Owner email + " + emails);
          zldc.remove();
        }
      }
      if (othersParam.equals("true")) {
        if (! others.equals("")) {
          emails += "," + others;
        }
      }
      log.debug("All email + " + emails);
      log.debug("Exit AlarmMgrEJB.getReporterEmails");
      return emails;
    } catch (Exception ex) {
        log.error("AlarmMgrEJB.getReporterEmails Exception. ");
        throw new AlarmMgrException();
    }
  }

  /**
   * Each call asks the EJBHomeFactory singleton for the home by JNDI name, and callers cast it to
   * the expected home type. A failure is rethrown as a plain Exception carrying only the message,
   * which callers then wrap or map to their own error code.
   */
  private Object getLocalHome(String jndiName) throws Exception {
        try {
            EJBHomeFactory ehf = EJBHomeFactory.getInstance();
            return ehf.lookUpHome(jndiName);
        }
        catch (Exception ex) {
          log.error("AlarmMgrEJB.getLocalHome error: " + ex.getMessage());
          throw new Exception(ex.getMessage());
        }
  }

  /**
   * Returns a string of " and (...)" clauses to append after "where 1", or "" when nothing
   * applies. maxAlarmID adds a cap only when positive, and a null bean stops after that. Null
   * fields, an empty source or responder, and days 0 add no clause; negative days throws error 4
   * for "days". For example, maxAlarmID 50, source "255" and severity 2 give  and (alarmID<=50)
   * and (source="00FF") and (severity=2).
   */
  private String getConditionStatement(DynaBean conditionBean, long maxAlarmID) throws AlarmMgrException {
	  log.debug("Enter AlarmMgrEJB.getConditionStatement");
	    AlarmMgrException ex = new AlarmMgrException();
	    String sqlStr = "";
	    if (maxAlarmID > 0) {
	    	sqlStr += " and (alarmID<=" + maxAlarmID + ") ";
	    }
	    
	    if(conditionBean == null) {
	      return sqlStr;
	    }

	    try {
	    Integer days = (Integer) conditionBean.get("days");
	    Byte msgType = (Byte) conditionBean.get("msgType");
	    Byte severity = (Byte) conditionBean.get("severity");
	    String responder = (String) conditionBean.get("responder");
	    String sgid = (String) conditionBean.get("source");
	    
	    // get the alarm by sgid.
	    if (null != sgid && !sgid.equals("")) {
	  	  String strsgid = "00";
	  	  strsgid += Long.toHexString(new Long(sgid).longValue()).toUpperCase();

	        sqlStr += " and (source=\"" + strsgid + "\")";
	    }
	    // get the alarm by days
	    long thisTime = 0;
	    if (days != null) {
	      if (days.intValue() > 0) {
	        thisTime = System.currentTimeMillis();
	        long base = 24 * 60 * 60 * 1000; // one day
	        // This is the same rolling window as in getHisAlarmByConditions, ending at the current
	        // time.
	        long start = thisTime - days.longValue() * base;
	        long end = thisTime;
	        sqlStr += " and (VantageTimeStamp between " + start + " and " + end +
	            ")";
	      } else if (days.intValue() != 0) {
	        ex.addError(new ErrorInfo(4, "days"));
	        throw ex;
	      }
	    }

	    // get the alarm by msgType
	    if (msgType != null) {
	      sqlStr = sqlStr + " and (msgType=" + msgType.byteValue() + ")";
	    }
	    // get the alarm by severity
	    if (severity != null) {
	      sqlStr = sqlStr + " and (severity=" + severity.byteValue() + ")";
	    }
	    
	    // get the alarm by responder
	    if (responder != null && !responder.equals("")) {
	        sqlStr = sqlStr + " and (acker=\"" + responder.replace("\\", "\\\\").replace("\"", "\\\"") + "\")";
	    }
	    }
	    catch (AlarmMgrException ex1) {
	      log.error("AlarmMgrEJB.getConditionStatement AlarmMgrException: " + ex1.getMessage(), ex1);
	      throw ex1;
	    }

	    log.debug("------debug:condition statement is: " + sqlStr);
	    return sqlStr;
	  }

	  /**
	   * type 0 reads the Alarm table and type 1 reads HistoryAlarm, with the conditions applied
	   * but no ID cap. MAX over no matching rows is SQL NULL, which getLong reports as 0, so an
	   * empty match returns 0; -1 remains only if no row comes back. Passing the result as
	   * maxAlarmID to the paged queries keeps alarms inserted later out of their pages.
	   */
	  public long getMaxAlarmID(DynaBean conditionBean, int type) throws AlarmMgrException {
	    log.debug("Enter AlarmMgrEJB.getMaxAlarmID");
	    StringBuffer query = new StringBuffer();
	    if (type == 0) {
	    	query.append("select max(alarmID) as maxAlarmID from Alarm where 1 ");
	    } else if (type == 1) {
	    	query.append("select max(alarmID) as maxAlarmID from HistoryAlarm where 1 ");
	    }
	    
	    Statement stmt = null;
	    try {
	    	query.append(getConditionStatement(conditionBean, 0));
	    	stmt = CommonFunc.getDBStatement();
			ResultSet rs = stmt.executeQuery(query.toString());
			rs.beforeFirst();
	    	long result = -1;
	    	 if (rs.next())
	    		 result = rs.getLong("maxAlarmID");
	    	 return result;
	    }
	    catch (AlarmMgrException e) {
	      log.error("AlarmMgrEJB.getMaxAlarmID AlarmMgrException: " + e.getMessage(), e);
	      throw e;
	    }
	    catch (Exception ex1) {
	      log.error("AlarmMgrEJB.getMaxAlarmID Exception: " + ex1.getMessage(), ex1);
	      throw new AlarmMgrException(ex1.getMessage());
	    }
	    finally {
	    	CommonFunc.closeStatement(stmt);
	    }
  }
	  
	  /**
	   * COUNT(*) always yields exactly one row, so first() moves onto it and ct is read directly.
	   * type selects the table as in getMaxAlarmID.
	   */
	  private long getCountByConditions(DynaBean conditionBean, long maxAlarmID, int type) throws AlarmMgrException {
		    log.debug("Enter AlarmMgrEJB.getCountByConditions");

		    String sqlStr = null;
		    if (type == 0) {
		    	sqlStr = "select count(*) as ct from Alarm where 1" ;
		    } else if (type == 1) {
		    	sqlStr = "select count(*) as ct from HistoryAlarm where 1";
		    }
		    Statement stmt = null;
		    try {
		    	StringBuffer query = new StringBuffer().append(sqlStr);
		    	query.append(getConditionStatement(conditionBean, maxAlarmID));
		        log.debug("------debug: sqlStatement of getCountByConditions is: " + query.toString());
		        stmt = CommonFunc.getDBStatement();
				ResultSet rs = stmt.executeQuery(query.toString());
		    	rs.first();
		    	return rs.getLong("ct");
		    }
		    catch (AlarmMgrException ex1) {
		      log.error("AlarmMgrEJB.getCountByConditions AlarmMgrException: " + ex1.getMessage(), ex1);
		      throw ex1;
		    }
		    catch (Exception ex1) {
		      log.error("AlarmMgrEJB.getCountByConditions Exception: " + ex1.getMessage(), ex1);
		      throw new AlarmMgrException(ex1.getMessage());
		    }
		    finally {
		    	CommonFunc.closeStatement(stmt);
		    }
	  }

	  /**
	   * Counts the active alarms that match the conditions, capped at maxAlarmID when it is
	   * positive.
	   */
	  public long getAlarmCountByConditions(DynaBean conditionBean, long maxAlarmID) throws AlarmMgrException {
	    log.debug("Enter AlarmMgrEJB.getAlarmCountByConditions");
	    try {
	    	return getCountByConditions(conditionBean, maxAlarmID, 0);
	   }
	    catch (AlarmMgrException e) {
	      log.error("AlarmMgrEJB.getAlarmCountByConditions AlarmMgrException: " + e.getMessage(), e);
	      throw e;
	    }
	    catch (Exception e) {
	      log.error("AlarmMgrEJB.getAlarmCountByConditions Exception: " + e.getMessage(), e);
	      throw new AlarmMgrException(e.getMessage());
	    }
	  }

	  /**
	   * Counts the history alarms that match the conditions, capped at maxAlarmID when it is
	   * positive.
	   */
	  public long getHisAlarmCountByConditions(DynaBean conditionBean, long maxAlarmID) throws AlarmMgrException {
	    log.debug("Enter AlarmMgrEJB.getHisAlarmCountByConditions");
	    try {
	    	return getCountByConditions(conditionBean, maxAlarmID, 1);
	    }
	    catch (AlarmMgrException e) {
	      log.error("AlarmMgrEJB.getHisAlarmCountByConditions AlarmMgrException: " + e.getMessage(), e);
	      throw e;
	    }
	    catch (Exception e) {
	      log.error("AlarmMgrEJB.getHisAlarmCountByConditions Exception: " + e.getMessage(), e);
	      throw new AlarmMgrException(e.getMessage());
	    }
	  }

	  public Collection getAlarmByConditions(DynaBean conditionBean, long pageSize, long page,
			long maxAlarmID) throws AlarmMgrException {
	    log.debug("Enter AlarmMgrEJB.getAlarmByConditions(DynaBean, long, long)");

	    // Pages start at 1. Page 3 with pageSize 20 gives offset 40 and the clause limit 40,20,
	    // which returns rows 41 to 60 in descending alarmID order.
	    long startPosition = pageSize * (page - 1);
	    Statement stmt = null;
	    try {
	    	StringBuffer query = new StringBuffer("select * from Alarm where 1");
	    	query.append(getConditionStatement(conditionBean, maxAlarmID)).append(" order by alarmID desc limit ").append(startPosition).
	    	append(",").append(pageSize);
	        log.debug("------debug: sqlStatement of getAlarmByConditions is: "+query.toString());

    	stmt = CommonFunc.getDBStatement();
		ResultSet rs = stmt.executeQuery(query.toString());
        rs.beforeFirst();
        Collection alarmList = new Vector();
    while(rs.next()) {
        DynaBean alarm = new AlarmBean().getInstance();
        alarm.set("alarmID", new Long(rs.getLong("alarmID")));
    	alarm.set("source", rs.getString("source"));
        alarm.set("msgType", new Byte(rs.getByte("msgType")));
        alarm.set("count", new Integer(rs.getInt("count")));
        alarm.set("severity", new Byte(rs.getByte("severity")));
        alarm.set("devTimeStamp", new Long(rs.getLong("devTimeStamp")));
        alarm.set("vantageTimeStamp", new Long(rs.getLong("vantageTimeStamp")));
        alarm.set("status", new Byte(rs.getByte("status")));
        alarm.set("message", rs.getString("message"));
        alarm.set("acker", rs.getString("acker"));
        alarm.set("ackedTime", new Long(rs.getLong("ackedTime")));
        alarmList.add(alarm);
        }
    	return alarmList;
    }
    catch (AlarmMgrException e) {
      log.error("AlarmMgrEJB.getAlarmByConditions(DynaBean, long, long) AlarmMgrException: " + e.getMessage(), e);
      throw e;
    }
    catch (Exception e) {
      log.error("AlarmMgrEJB.getAlarmByConditions(DynaBean, long, long) Exception: " + e.getMessage(), e);
      throw new AlarmMgrException(e.getMessage());
    }
    finally {
    	CommonFunc.closeStatement(stmt);
    }
	  }

	  /**
	   * History version of the paged query; page and offset work the same way, and rows also carry
	   * clearedTime.
	   */
	  public Collection getHisAlarmByConditions(DynaBean conditionBean, long pageSize, long page, long maxAlarmID) 
	  throws AlarmMgrException {
	    log.debug("Enter AlarmMgrEJB.getHisAlarmByConditions(DynaBean, long, long)");
	    long startPosition = pageSize * (page - 1);

	    Statement stmt = null;
	    try {
	    	StringBuffer query = new StringBuffer("select * from HistoryAlarm where 1");
	    	query.append(getConditionStatement(conditionBean, maxAlarmID)).append(" order by alarmID desc limit ").append(startPosition).
	    	append(",").append(pageSize);
		      log.debug("------debug: sqlStatement of getHisAlarmByConditions is: "+query.toString());
		      stmt = CommonFunc.getDBStatement();
				ResultSet rs = stmt.executeQuery(query.toString());
		      rs.beforeFirst();
		      Collection alarmList = new Vector();
		      while(rs.next()) {
		          DynaBean alarm = new AlarmBean().getInstance();
		          alarm.set("alarmID", new Long(rs.getLong("alarmID")));
		      	alarm.set("source", rs.getString("source"));
		          alarm.set("msgType", new Byte(rs.getByte("msgType")));
		          alarm.set("count", new Integer(rs.getInt("count")));
		          alarm.set("severity", new Byte(rs.getByte("severity")));
		          alarm.set("devTimeStamp", new Long(rs.getLong("devTimeStamp")));
		          alarm.set("vantageTimeStamp", new Long(rs.getLong("vantageTimeStamp")));
		          alarm.set("status", new Byte(rs.getByte("status")));
		          alarm.set("message", rs.getString("message"));
		          alarm.set("acker", rs.getString("acker"));
		          alarm.set("ackedTime", new Long(rs.getLong("ackedTime")));
		          alarm.set("clearedTime", new Long(rs.getLong("clearedTime")));
		          alarmList.add(alarm);
		      }
		      	return alarmList;

	    }
	    catch (AlarmMgrException e) {
	      log.error("AlarmMgrEJB.getHisAlarmByConditions(DynaBean, long, long) AlarmMgrException: " + e.getMessage(), e);
	      throw e;
	    }
	    catch (Exception e) {
	      log.error("AlarmMgrEJB.getHisAlarmByConditions(DynaBean, long, long) Exception: " + e.getMessage(), e);
	      throw new AlarmMgrException(e.getMessage());
	    }
	    finally {
	    	CommonFunc.closeStatement(stmt);
	    }  
	  }

	  /**
	   * Selects the matching IDs with the shared condition clauses (capped when maxAlarmID is
	   * positive) and reads them all into a vector. It then hands them to clearAlarm, which
	   * archives them, refreshes topology and purges history. The timing values are only logged.
	   */
	  public void clearAlarmByCondition(DynaBean conditionBean, long maxAlarmID) throws AlarmMgrException {
		    log.debug("Enter AlarmMgrEJB.clearAlarmByCondition(DynaBean conditionBean, long maxAlarmID)");
		    StringBuffer sbSelect = new StringBuffer("select alarmID from Alarm where 1 ");
		    Statement stmt = null;
		    try{
		    	long selecttime = System.currentTimeMillis();
		        sbSelect.append(getConditionStatement(conditionBean, maxAlarmID));
		        stmt = CommonFunc.getDBStatement();
		        log.debug ("-----debug: sqlSelect in AlarmMgrEJB.clearAlarmByCondition: " + sbSelect.toString());
		        ResultSet rs = stmt.executeQuery(sbSelect.toString());
		        rs.beforeFirst();
		        long selectexecutetime = System.currentTimeMillis()-selecttime;
		        log.debug("the time to get all alarmId from db is: "+selectexecutetime);

		        long settime = System.currentTimeMillis();
		        Vector alarmIds = new Vector();
		        while(rs.next()) {
		            long id = rs.getLong("alarmID");
		            alarmIds.add(new Long(id));
		        }
		        long setexecutetime = System.currentTimeMillis()-settime;
		        log.debug("the time to set vector is: "+setexecutetime);

		        long cleartime = System.currentTimeMillis();
		        this.clearAlarm (alarmIds);
		        long clearexecutetime = System.currentTimeMillis()-cleartime;
		        log.debug("the time of clearAlarm() is: "+clearexecutetime);
		    }catch(AlarmMgrException ex) {
		      log.error("AlarmMgrEJB.clearAlarmByCondition(DynaBean conditionBean, long maxAlarmID)" + ex.getMessage(), ex);
		      throw ex;
		    }catch(Exception ex){
		      log.error("AlarmMgrEJB.clearAlarmByCondition(DynaBean conditionBean, long maxAlarmID)" + ex.getMessage(), ex);
		      throw new AlarmMgrException(ex.getMessage());
		    }finally {
		    	CommonFunc.closeStatement(stmt);

		    }  
		  }
}
