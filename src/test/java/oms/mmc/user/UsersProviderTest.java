/*
 * Round-trips PersonMap records through UsersProvider's static add, get, update and remove calls,
 * and through an Intent that is written to a Parcel and read back. Each test starts from
 * Robolectric's fresh application, so the stored list holds only what the test adds. The second
 * person in the first test lets the counts show that update and remove touch one record only.
 */
package oms.mmc.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's entries: PersonMaps kept by UsersProvider, reached through the manifest's authority. */
@RunWith(RobolectricTestRunner.class)
public class UsersProviderTest {
	private static final long BIRTH = 631152000000L + 8 * 3600 * 1000L; // 1990, beyond an int

	@Test
	public void personIsSavedReadBackUpdatedAndRemoved() {
		Context context = RuntimeEnvironment.getApplication();
		PersonMap person = PersonMap.newInstance("王五", 1, BIRTH, 1, "QiFuMingDeng");
		person.putString("PersonWish", "平安");
		person.putInt("FoxiangPosition", 3);
		person.putBoolean("PersonIsBuy", true);
		UsersProvider.addPerson(context, person);
		UsersProvider.addPerson(context, PersonMap.newInstance("赵六", 0, 0L, 0, "QiFuMingDeng"));

		// The record read back is a new object rebuilt from storage, so every field and extra
		// checked below must survive the save, including the long birth time and the fingerprint.
		PersonMap read = UsersProvider.getPersonByID(context, person.getID());
		assertNotSame(person, read);
		assertEquals(person.getID(), read.getID());
		assertEquals("王五", read.getName());
		assertEquals(1, read.getGender());
		assertEquals(BIRTH, read.getCalendar().getTimeInMillis());
		assertEquals(1, read.getType());
		assertEquals("QiFuMingDeng", read.getAppId());
		assertEquals("平安", read.getString("PersonWish"));
		assertEquals(3, read.getInt("FoxiangPosition"));
		assertTrue(read.getBoolean("PersonIsBuy", false));
		assertEquals(person.getFingerPrint(), read.getFingerPrint());
		assertEquals(2, UsersProvider.getPersons(context).size());

		read.putInt("PersonQifuDays", 49);
		read.putString("PersonWish", "健康");
		// updatePerson rewrites the record with the same ID; the count staying at 2 shows that it
		// replaces the record rather than adding one.
		UsersProvider.updatePerson(context, read);
		PersonMap updated = UsersProvider.getPersonByID(context, person.getID());
		assertEquals(49, updated.getInt("PersonQifuDays"));
		assertEquals("健康", updated.getString("PersonWish"));
		assertEquals(2, UsersProvider.getPersons(context).size());

		UsersProvider.removePerson(context, updated);
		assertNull(UsersProvider.getPersonByID(context, person.getID()));
		List<PersonMap> left = UsersProvider.getPersons(context);
		assertEquals(1, left.size());
		assertEquals("赵六", left.get(0).getName());
	}

	@Test
	public void storedPersonTravelsInAnIntent() {
		Context context = RuntimeEnvironment.getApplication();
		PersonMap person = PersonMap.newInstance("王五", 1, BIRTH, 0, "QiFuMingDeng");
		person.putLong("PersonQifuBeginTime", BIRTH);
		UsersProvider.addPerson(context, person);

		Intent intent = new Intent().putExtra("PersonMap", UsersProvider.getPersonByID(context, person.getID()));
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Writing leaves the parcel positioned at its end, so it is rewound before the Intent is
		// read back.
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		// The cast works only because PersonMap travels as a Serializable extra and is rebuilt
		// from the parcel.
		PersonMap got = (PersonMap) received.getSerializableExtra("PersonMap");
		assertEquals(person.getID(), got.getID());
		assertEquals("王五", got.getName());
		assertEquals(BIRTH, got.getLong("PersonQifuBeginTime"));
		assertEquals(person.getFingerPrint(), got.getFingerPrint());
	}
}
