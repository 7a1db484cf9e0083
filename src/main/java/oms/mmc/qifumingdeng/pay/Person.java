/*
 * Wraps a PersonMap and keeps the lamp state (wish, image index, begin and update times, bought
 * days, bought flag) as extra keys on that same map. Remaining days are counted from the last
 * update time, or from the begin time when none is set. addQiFuDays folds the remaining days and
 * the new days into one stored count and restarts the count from now. Storage goes through
 * UsersProvider by person ID: a missing record is added and an existing one is updated.
 */
package oms.mmc.qifumingdeng.pay;

import android.content.Context;

import java.util.Calendar;

import oms.mmc.numerology.LunarCalendarConvert;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UsersProvider;

public class Person {
	
	PersonMap person;
	
	public Person(PersonMap person) {
		this.person = person;
	}
	
	public Person(String name, int gender, long date,int type,String appid) {
		person =  PersonMap.newInstance(name, gender, date, type, appid);
	}
	
	public PersonMap getPerson(){
		return person;
	}
	
	public String getPersonName() {
		return person.getName();
	}

	public String getID() {
		return person.getID();
	}
	void setID(String ID){
		person.putString("PersonMap_key_id", ID);
	}

	void setName(String name){
		person.putString("PersonMap_key_name", name);
	}

	void setGender(int gender){
		person.putInt("PersonMap_key_gender", gender);
	}

	void setBirthday(long birthday ){
		person.putLong("PersonMap_key_date_time", birthday);
	}

	public int getGender() {
		return person.getGender();
	}

	public long getBirthday() {
		return person.getCalendar().getTimeInMillis();
	}
	
	static final String KEY_PERSON_WISH = "PersonWish";
	public String getWish() {
		return person.getString(KEY_PERSON_WISH);
	}
	public void setWish(String wish){
		person.putString(KEY_PERSON_WISH,wish);
	}
	
	static final String KEY_PERSON_JOSS_INDEX = "FoxiangPosition";
	public int getJossIndex(){
		return person.getInt(KEY_PERSON_JOSS_INDEX);
	}
	public void setJossIndex(int jossIndex){
		person.putInt(KEY_PERSON_JOSS_INDEX,jossIndex);
	}
	
	static final String KEY_PERSON_QIFU_BEGINTIME = "PersonQifuBeginTime";
	public Long getQiFuBeginTime(){
		return person.getLong(KEY_PERSON_QIFU_BEGINTIME);
	}
	public void setQiFuBeginTime(long l){
		person.putLong(KEY_PERSON_QIFU_BEGINTIME, l);
	}
	
	
	static final String KEY_PERSON_QIFU_UPDATATIME = "PersonQifuUpdataTime";
	public Long getQiFuUpdataTime(){
		return person.getLong(KEY_PERSON_QIFU_UPDATATIME);
	}
	public void setQiFuUpdataTime(long l){
		person.putLong(KEY_PERSON_QIFU_UPDATATIME, l);
	}
	/** 剩余、已过天数的起算时间：最后一次更新时间，未更新过时为开始祈福时间 */
	private long getCountFromTime(){
		return getQiFuUpdataTime() > 0 ? getQiFuUpdataTime() : getQiFuBeginTime();
	}

	static final String KEY_PERSON_QIFU_DAYS = "PersonQifuDays";
	public int getQiFuDays(){
		return person.getInt(KEY_PERSON_QIFU_DAYS);
	}
	public void setQiFuDays(int l){
		person.putInt(KEY_PERSON_QIFU_DAYS, l);
	}
	static final String KEY_PERSON_IS_BUY = "PersonIsBuy";
	public boolean isBuy(){
		// An unset flag reads as false.
		return person.getBoolean(KEY_PERSON_IS_BUY, false);
	}
	public void setBuy(boolean isbuy){
		person.putBoolean(KEY_PERSON_IS_BUY, isbuy);
	}
	/**
	 * 获取祈福剩余的时间
	 * @return
	 */
	public int getRemainingTime(){
		
		Calendar calendar = Calendar.getInstance();
		long p = getCountFromTime();
		Calendar calendarSave = Calendar.getInstance();
		calendarSave.setTimeInMillis(p);
		
		int days = 0;
		
		int thisPersonBuyDays = getQiFuDays();
		
		// A stored count of zero or less is treated as not bought and gives 0.
		if(thisPersonBuyDays > 0){
			int NowOverTime = getOverTime();	//当前时间同最新购买或更新时间的间隔的时间
			// For example, 21 bought days with 22 days elapsed gives 0. Otherwise the end date is
			// the start plus the bought days. If the start was 5 days ago, the end is about 16
			// days ahead, as daysAccurateBetween counts it, and a negative result is clamped to 0.
			if(NowOverTime > thisPersonBuyDays){
				days = 0;		//说明已经过了祈福期限   
			}else {
				calendarSave.add(Calendar.DATE, thisPersonBuyDays);
				long temp = LunarCalendarConvert.daysAccurateBetween(calendar, calendarSave);
				days = (int) (temp);
				if(days < 0 ){
					days = 0;
				}
			}
		}else {
			days = 0;		//未购买状态
		}
		
		return days;
		
	}
	/**
	 * 获取当前时间距离最往购买或者更新时间的时间
	 * @return
	 */
	public int getOverTime(){
		Calendar calendar = Calendar.getInstance();
		
		long p = getCountFromTime();
		Calendar calendarSave = Calendar.getInstance();
		calendarSave.setTimeInMillis(p);
		
		// The saved start comes first and now second, so this counts the days elapsed since the
		// start.
		long temp = LunarCalendarConvert.daysBetween(calendarSave,calendar);
		int days = (int) (temp);
		
		return days;
	}
	
	public int addQiFuDays(int addDay){
		// Example: 16 days left plus 21 added stores 37. The update time becomes now, so the next
		// getRemainingTime counts 37 days from this moment.
		int leave = getRemainingTime();
		leave+=addDay;
		setQiFuDays(leave);
		long newPayTime = Calendar.getInstance().getTimeInMillis();
		setQiFuUpdataTime(newPayTime);		//更新支付祈福灯的时间
		return leave;
	}

	public String getFingerPrint(){
		return person.getFingerPrint() + "#" + getWish();
	}

	public static boolean isPersonExist(Context mContext, PersonMap person){
		// Existence is judged only by a record with the same ID.
		PersonMap findP = UsersProvider.getPersonByID(mContext, person.getID());
		return findP != null;
	}
	public static void SaveOrUpdataPerson(Context mContext, PersonMap person) {
		if(!isPersonExist(mContext, person)){
			UsersProvider.addPerson(mContext, person);	//更新到provider
		}else{
			UsersProvider.updatePerson(mContext, person);
		}
	}

	public void SaveOrUpdataPerson(Context mContext) {
		// The count start moves to now while QiFuDays stays the same, so afterwards
		// getRemainingTime counts the full stored days from this save.
		setQiFuUpdataTime(Calendar.getInstance().getTimeInMillis());	//设置祈福更新时间
		SaveOrUpdataPerson(mContext, person);
	}
	//重新读取或更新Person
	public boolean ReOrUpdataPerson(Context mContext) {
		PersonMap temPerson = UsersProvider.getPersonByID(mContext, person.getID());		//读取已保存的Person
		//判断是重读还是写入
		if(temPerson != null){
			Person tempPerson = new Person(temPerson);
			// The stored record is overwritten only when this copy's update time is newer. If it
			// is equal or older, neither the stored record nor this object changes, and the method
			// still returns true.
			if(this.getQiFuUpdataTime() > tempPerson.getQiFuUpdataTime()){
				UsersProvider.updatePerson(mContext, person);
			}
		}else {
			UsersProvider.addPerson(mContext, person);	//更新到provider
		}
		return true;
	}

}
