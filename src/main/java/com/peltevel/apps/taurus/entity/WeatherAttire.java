/*
 * Holds a weather-based outfit response: a current temp, a Recm of recommended things and brands,
 * two Attire arrays and an array of Weather entries, with each nested type mapped through the
 * JacksonEntity base.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

import org.apache.commons.lang3.StringUtils;

public class WeatherAttire extends JacksonEntity {

	public static class Attire extends JacksonEntity {

		private static final long serialVersionUID = -5163028594012571044L;

		public int id;

		public Item[] items;

		public String streetSnapPicUrl;

		public String tip;

		public String suggestion;

		public String blurStreetSnapPicUrl;

		public String date;

		public String extra;

		public String picSrc;

		public int usefulRate;

		/**
		 * Joins the date, both snapshot URLs and the items, so a null field prints as "null";
		 * StringUtils.join returns null for a null items array, which is then appended as "null".
		 */
		@Override
		public String toString() {
			return date + "街拍:" + streetSnapPicUrl + "," + blurStreetSnapPicUrl + ";"
					+ StringUtils.join(items, ",");
		}
	}

	public static class RecommendOtherThing extends JacksonEntity {

		private static final long serialVersionUID = 7618253268200633982L;

		public String img;

		public String title;

		public String subtitle;

		public String type;

		public String url;

	}

	public static class RecommendBrand extends JacksonEntity {

		private static final long serialVersionUID = 2220675226480558596L;

		public String id;

		public String img;

		public String title;

		public String subtitle;

		public String name;

	}

	public static class Recm extends JacksonEntity {

		private static final long serialVersionUID = 2520040831833246357L;

		public RecommendOtherThing[] things;

		public RecommendBrand[] brands;
	}
	
	public static class Weather extends JacksonEntity {

		private static final long serialVersionUID = -6822319365713268553L;

		public String windDesc;

		public String wind;

		public String temp;

		public String weather;

		public String tempHigh;

		public String tempLow;

		public int iconId;
		
		public String careTip;
		
		/**
		 * A null, empty or whitespace-only tip is stored as "", so careTip is not null after this
		 * setter runs.
		 */
		public void setCareTip(String s) {
			careTip = StringUtils.isNotBlank(s) ? s : "";
		}

	}

	private static final long serialVersionUID = -7613437300500773804L;

	public String temp;

	public Recm recm;

	public Attire[] ol;

	public Attire[] l;

	public Weather[] w;

}
