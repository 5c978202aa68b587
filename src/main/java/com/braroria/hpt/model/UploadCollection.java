/*
 * Holds order, passenger and car lists, each created empty at construction so callers can add
 * without null checks.
 */
package com.braroria.hpt.model;

import java.util.ArrayList;
import java.util.List;

public class UploadCollection {
	public List<UploadOrderInfo> Orders = new ArrayList<UploadOrderInfo>(); 
	public List<UploadPassengerInfo> Passengers = new ArrayList<UploadPassengerInfo>();
	public List<UploadCarInfo> Cars = new ArrayList<UploadCarInfo>();
}
