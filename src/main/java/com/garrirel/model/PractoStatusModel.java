package com.garrirel.model;

/**
 * The reply of the getpractostatus call, read by Gson: {"result": ..., "output": {"practoQikwellId":
 * ..., "practoHospId": ...}}. The field names are the JSON keys.
 */
public class PractoStatusModel {
	/**
	 * "SUCCESS" when the doctor is booked through the outside booking page.
	 */
	public String result;
	public Output output;

	/**
	 * The doctor's and the hospital's ids on the outside booking page.
	 */
	public static class Output {
		public String practoQikwellId;
		public String practoHospId;
	}
}
