/*
 * Keeps one shared wrapper around the private preferences file "max_sp" and offers typed getters
 * and committing setters for strings, ints, longs and string sets. getInstance builds the wrapper
 * from the first Context it gets and reuses it afterwards, ignoring later contexts. Each save
 * method writes with commit(), which runs synchronously and returns whether the write succeeded.
 * String sets grow one value at a time through saveSetForCalender, and getSetForCalender reads
 * them back.
 */
package com.garrirel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class MaxSharedPreferences {
	private static MaxSharedPreferences instance = null;
	private SharedPreferences sp;
	/**
	 * Scratch set shared by both set methods and replaced on every call.
	 */
	private Set<String> setValues;
	
	protected MaxSharedPreferences(Context context) {
		sp = context.getSharedPreferences("max_sp", Context.MODE_PRIVATE);
		setValues=new HashSet<String>();
	}
	
	/**
	 * Reloads sp from the given Context; the file name is the same, so later reads and writes keep
	 * using "max_sp".
	 */
	public SharedPreferences getSharedPref(Context context) {
		sp = context.getSharedPreferences("max_sp", Context.MODE_PRIVATE);		
		return sp;
	}
	
	public static MaxSharedPreferences getInstance(Context context) {
		
		if (instance == null) {
			instance = new MaxSharedPreferences(context);
		}

		return instance;
	}
	
	/**
	 * As with the other getters, the default is returned only when the key is absent; a key stored
	 * with another type throws ClassCastException.
	 */
	public String getString(String key_str, String def_str){
		return sp.getString(key_str, def_str);		
	}
	
	public boolean saveString(String key_str, String value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key_str, value);
		return editor.commit();
		
	}
	
	public boolean saveInt(String key_str, int value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key_str, value);
		return editor.commit();
		
	}
	@SuppressLint("NewApi")
	public boolean saveLong(String key_str, long value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key_str, value);
		return editor.commit();
		
	}
	@SuppressLint("NewApi")
	public boolean saveSetForCalender(String key_str, String value){
		SharedPreferences.Editor editor = sp.edit();
		// Copy the stored set; the instance returned by getStringSet must not be modified
		Set<String> storedValues = sp.getStringSet(key_str, null);
		setValues = new HashSet<String>();
		if(storedValues!=null){
		for(String str:storedValues){
			setValues.add(str);
		}
		}
		setValues.add(value);
		editor.putStringSet(key_str, setValues);
		return editor.commit();
	}
	public Set<String> getSetForCalender(String key_str){
		// When the key exists, this returns the set held by the preferences, so the no-modify rule
		// in saveSetForCalender applies to callers too; when it is missing, a new empty set is
		// returned.
		setValues = sp.getStringSet(key_str, null);
		if(setValues==null)
			setValues=new HashSet<String>();
		return setValues;		
	}
	
	public int getInt(String key_str, int def_str){
		return sp.getInt(key_str, def_str);		
	}
	public long getLong(String key_str, long def_str){
		return sp.getLong(key_str, def_str);		
	}
}
