/*
 * An event carrying a grade string, which is read through getGrade.
 */
package com.drabero.client.event;

public class RefreshSameGradeEvent {
	private String grade;

	public RefreshSameGradeEvent(String grade) {
		this.grade = grade;
	}

	public String getGrade() {
		return grade;
	}
}
