/*
 * Runs CGXDB on the Robolectric application context through add, get by id, listing by question
 * id, status update, delete by id and delete by question. JUnit makes a new test instance per
 * method, so each test starts from its own db field.
 */
package com.drabero.client.db;

import static org.junit.Assert.*;

import com.drabero.client.bean.serverRetObj.CgxMsb;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CGXDBTest {

	private final CGXDB db = new CGXDB(RuntimeEnvironment.getApplication());

	@Test
	public void rowsKeepTheirFieldsAndAreListedPerQuestionOldestFirst() {
		// r2 (timestamp ...200) is added before r1 (...100), so the expected r1, r2 order is not
		// insertion order. r3 belongs to q2 and must stay out of q1's list.
		db.add("r2", "/a/r2.amr", "", 12, "q1", "1700000000200", 0);
		db.add("r1", "/a/r1.amr", "", 7, "q1", "1700000000100", 0);
		db.add("r3", "/a/r3.amr", "", 3, "q2", "1700000000300", 0);
		CgxMsb row = db.get("r2");
		// Joins the fields into one string so a single assertion covers path, duration, question
		// id, timestamp and status.
		assertEquals("/a/r2.amr 12 q1 1700000000200 0", row.path + " " + row.audioDuration + " "
				+ row.questid + " " + row.create_timestamp + " " + row.status);
		List<CgxMsb> list = db.getListByQuestid("q1");
		assertEquals(2, list.size());
		assertEquals("r1", list.get(0)._id);
		assertEquals("r2", list.get(1)._id);
	}

	@Test
	public void aRowIsMarkedFailedAndDeleted() {
		db.add("r1", "/a/r1.amr", "", 7, "q1", "1700000000100", 0);
		// update changes only the status, here from 0 to 1.
		db.update("r1", 1);
		assertEquals(1, db.getListByQuestid("q1").get(0).status);
		db.delete("r1");
		assertNull(db.get("r1"));
		assertTrue(db.getListByQuestid("q1").isEmpty());
	}

	@Test
	public void deletingByQuestionLeavesOtherQuestions() {
		db.add("r1", "/a/r1.amr", "", 7, "q1", "1700000000100", 0);
		db.add("r3", "/a/r3.amr", "", 3, "q2", "1700000000300", 0);
		// deleteByPaintid is given the question id q1 and must remove r1 while leaving the q2 row
		// r3.
		db.deleteByPaintid("q1");
		assertNull(db.get("r1"));
		assertNotNull(db.get("r3"));
	}
}
