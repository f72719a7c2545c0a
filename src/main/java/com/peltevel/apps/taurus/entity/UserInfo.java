/*
 * Holds a user's account fields plus a nested ProFile of personal details, both mapped through the
 * JacksonEntity base.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

public class UserInfo extends JacksonEntity {

	public static class ProFile extends JacksonEntity {

		private static final long serialVersionUID = 5596985788492164672L;

		public int gender;

		public String email;

		public String disp_name;

		public String phone;

		public int age;
		
		/**
		 * Held as an int array, not as a date type.
		 */
		public int[] birthday;
		
		public String constellation;

		public String city;

		public String aurl;

	}

	private static final long serialVersionUID = -4331105948495195578L;

	public String nick;

	public String aid;

	public String email;

	public ProFile profile;

}
