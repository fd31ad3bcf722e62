/*
 * Keeps a running mean of the last five ints passed to averagefilter. The window starts as zeros,
 * so feeding 10 repeatedly returns 2, 4, 6, 8 and then 10.
 */
package com.example.hp.xinmimagicmed.Common;

public class filter {
	private static final int filter_index = 5;
	private int[] value = new int [filter_index];
	public void filter(){
	
	}
	public int averagefilter(int temp){
		int value_temp;
		value_temp = 0;
		value[filter_index-1] = temp;
		for(int i=0;i<filter_index;i++){
			value_temp += value[i];
		}
		value_temp /= filter_index;
		value =  value_change(value,filter_index);
		return value_temp;
		
	}
	private int[] value_change(int[] val,int len){
		int i=0;
		int[] temp = new int[len];
		for(i=0;i<len-1;i++){
			temp[i] = val[i+1];
		}
		temp[len-1] = val[0];
		
		return temp;
	}
}
