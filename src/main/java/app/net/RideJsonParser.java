/*
 * Converts JSON text returned by the server into the app's model objects, with one static method
 * per response shape. Each method creates an empty result first, fills it field by field behind
 * has() and isNull() guards, and then returns it. Parse failures are caught and printed. A failure
 * partway through still returns whatever was filled before it. One method reads a top-level array,
 * some read a single nested object, and the list methods walk an array stored under a named key.
 * The methods keep no shared state, so they can be called in any order.
 */
package app.net;

import app.journey.model.BookingHistoryItem;
import app.journey.model.CodeLabel;
import app.journey.model.Duty;
import app.journey.model.DutyInfo;
import app.journey.model.JourneyDetails;
import app.journey.model.JourneyInfo;
import app.journey.model.NotificationItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RideJsonParser {

	/**
	 * Only mobileNo and driverId are written to the returned CodeLabel, and an empty response
	 * returns it untouched. The response must not be null: equalsIgnoreCase is called on it, and
	 * the resulting NullPointerException is not a JSONException, so the catch below does not
	 * handle it.
	 */
	public static CodeLabel parseDriverResponse(String response) {

		CodeLabel driver = new CodeLabel();
		JSONObject jsonobj;
		try {
			// The empty check skips parsing, because new JSONObject("") throws a JSONException.
			if(!response.equalsIgnoreCase("")) {
			jsonobj = new JSONObject(response);

			// Each key is read only when it is present and not JSON null. A missing Mobile leaves
			// mobileNo as the CodeLabel constructor set it.
			if (jsonobj.has("Mobile") && !jsonobj.isNull("Mobile")) {
				driver.mobileNo = jsonobj.getString("Mobile");
			}
			if (jsonobj.has("DriverID") && !jsonobj.isNull("DriverID")) {
				// getInt also accepts a numeric string such as "42". A non-numeric value throws,
				// which ends parsing with mobileNo, read first, already filled and driverId
				// unchanged.
				driver.driverId = jsonobj.getInt("DriverID");
			}
			if (jsonobj.has("Status") && !jsonobj.isNull("Status")) {
				int status = jsonobj.getInt("Status");
			}
			if (jsonobj.has("BKRefNO") && !jsonobj.isNull("BKRefNO")) {
				String bkRefNO = jsonobj.getString("BKRefNO");
			}
			if (jsonobj.has("IsSuccess") && !jsonobj.isNull("IsSuccess")) {
				boolean issuccess = jsonobj.getBoolean("IsSuccess");
			}
			if (jsonobj.has("Result_ID") && !jsonobj.isNull("Result_ID")) {
				int resultID = jsonobj.getInt("Result_ID");
			}
			if (jsonobj.has("Msg") && !jsonobj.isNull("Msg")) {
				String message = jsonobj.getString("Msg");
			}
			
			}

		} catch (JSONException e) {
			// The error is only printed. The method still returns the CodeLabel with whatever
			// fields were set before the failure.
			e.printStackTrace();
		}

		return driver;
	}

	/**
	 * Returns the server's message text, or "" when the response is null, is not JSON, or carries
	 * no usable message.
	 */
	public static String parseErrorMessage(String response) {
		String message = "";
		try {
			if (response != null) {
				JSONObject jsonObject = new JSONObject(response);
				// error_description takes precedence whenever the key exists. For example,
				// {"error_description":null,"Message":"Timeout"} returns "": the null value is
				// skipped and Message is never consulted.
				if (jsonObject.has("error_description")) {
					if (!jsonObject.isNull("error_description")) {
						message = jsonObject.getString("error_description");
					}
				} else {

					// isNull is also true for a missing key, so a body with neither key returns ""
					// instead of throwing from getString.
					if (!jsonObject.isNull("Message")) {
						message = jsonObject.getString("Message");
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including a body that is not JSON, leaves message at "".
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Expects a top-level JSON array of duty objects. Anything else throws in the JSONArray
	 * constructor and yields an empty list. Each string field defaults to "" and isVip to false
	 * when its key is absent or null, so such keys produce "" rather than null.
	 */
	public static ArrayList<NotificationItem> parseDutyRecords(String response) {

		ArrayList<NotificationItem> driverNotificationItemList = new ArrayList<NotificationItem>();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(response);

			driverNotificationItemList.clear();
			// If an entry is not an object, getJSONObject throws and the loop ends. The items
			// added before it are still returned.
			for (int i = 0; i < jsonArray.length(); i++) {
				// a fresh item per entry, so list entries don't share one object
				NotificationItem driverNotificationItem = new NotificationItem();
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				// Both checks are needed because a key can be absent or present with JSON null,
				// and both cases fall back to "".
				if (jsonObject.has("GuestName")) {
					if (!jsonObject.isNull("GuestName")) {
						driverNotificationItem.guestName = jsonObject
								.getString("GuestName");

					} else {
						driverNotificationItem.guestName = "";
					}
				} else {
					driverNotificationItem.guestName = "";
				}

				if (jsonObject.has("CorporateName")) {
					if (!jsonObject.isNull("CorporateName")) {
						driverNotificationItem.corporateName = jsonObject
								.getString("CorporateName");

					} else {
						driverNotificationItem.corporateName = "";
					}
				} else {
					driverNotificationItem.corporateName = "";
				}

				if (jsonObject.has("DutyPackage")) {
					if (!jsonObject.isNull("DutyPackage")) {
						driverNotificationItem.dutyPackage = jsonObject
								.getString("DutyPackage");

					} else {
						driverNotificationItem.dutyPackage = "";
					}
				} else {
					driverNotificationItem.dutyPackage = "";
				}

				if (jsonObject.has("PaxContact")) {
					if (!jsonObject.isNull("PaxContact")) {
						driverNotificationItem.paxContact = jsonObject
								.getString("PaxContact");

					} else {
						driverNotificationItem.paxContact = "";
					}
				} else {
					driverNotificationItem.paxContact = "";
				}

				if (jsonObject.has("ReportingDatetime")) {
					if (!jsonObject.isNull("ReportingDatetime")) {
						driverNotificationItem.reportingDatetime = jsonObject
								.getString("ReportingDatetime");

					} else {
						driverNotificationItem.reportingDatetime = "";
					}
				} else {
					driverNotificationItem.reportingDatetime = "";
				}

				if (jsonObject.has("ReportingAddress")) {
					if (!jsonObject.isNull("ReportingAddress")) {
						driverNotificationItem.reportingAddress = jsonObject
								.getString("ReportingAddress");

					} else {
						driverNotificationItem.reportingAddress = "";
					}
				} else {
					driverNotificationItem.reportingAddress = "";
				}

				if (jsonObject.has("Destination")) {
					if (!jsonObject.isNull("Destination")) {
						driverNotificationItem.destination = jsonObject
								.getString("Destination");

					} else {
						driverNotificationItem.destination = "";
					}
				} else {
					driverNotificationItem.destination = "";
				}

				if (jsonObject.has("SplInstruction")) {
					if (!jsonObject.isNull("SplInstruction")) {
						driverNotificationItem.splInstruction = jsonObject
								.getString("SplInstruction");

					} else {
						driverNotificationItem.splInstruction = "";
					}
				} else {
					driverNotificationItem.splInstruction = "";
				}

				if (jsonObject.has("BKrefno")) {
					if (!jsonObject.isNull("BKrefno")) {
						driverNotificationItem.bkRefNo = jsonObject
								.getString("BKrefno");

					} else {
						driverNotificationItem.bkRefNo = "";
					}
				} else {
					driverNotificationItem.bkRefNo = "";
				}

				if (jsonObject.has("BookedCategory")) {
					if (!jsonObject.isNull("BookedCategory")) {
						driverNotificationItem.bookedCategory = jsonObject
								.getString("BookedCategory");

					} else {
						driverNotificationItem.bookedCategory = "";
					}
				} else {
					driverNotificationItem.bookedCategory = "";
				}

				// getBoolean accepts true, false and the strings "true" or "false" in any letter
				// case. Any other value throws and drops this entry together with the rest of the
				// array.
				if (jsonObject.has("IsVip")) {
					if (!jsonObject.isNull("IsVip")) {
						driverNotificationItem.isVip = jsonObject
								.getBoolean("IsVip");

					} else {
						driverNotificationItem.isVip = false;
					}
				} else {
					driverNotificationItem.isVip = false;
				}

				if (jsonObject.has("IsFrgile") && !jsonObject.isNull("IsFrgile")) {
					jsonObject.getBoolean("IsFrgile");
				}
				// The item is added only after all its fields are read, so a failure in the middle
				// of an entry never leaves a half-filled item in the list.
				driverNotificationItemList.add(driverNotificationItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return driverNotificationItemList;
	}

	/**
	 * Collects the Instructions string of each entry in the lstCorporateInstruction array, in
	 * array order.
	 */
	public static ArrayList<String> parseCorporateInstructions(String response) {
		
		ArrayList<String> instructions=new ArrayList<String>();
		
		JSONObject jobject;
		try {
			jobject=new JSONObject(response);
			
			
			// A missing or null lstCorporateInstruction key returns an empty list, as does a body
			// that is not a JSON object.
			if (jobject.has("lstCorporateInstruction")
					&& !jobject.isNull("lstCorporateInstruction")) {
				
				JSONArray jarray=jobject.getJSONArray("lstCorporateInstruction");

				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jobject1 = jarray.getJSONObject(i);

					// Entries with no Instructions value, or a null one, are skipped rather than
					// stored as "". The list can therefore be shorter than the array: three
					// entries with the middle one null give a list of two.
					if (jobject1.has("Instructions")
							&& !jobject1.isNull("Instructions")) {
						instructions.add(jobject1
								.getString("Instructions"));
					}
				}

				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return instructions;
		
	}

	/**
	 * Reads the single Car_App_Bk_Ongoing object. If that key is absent or null, the DutyInfo
	 * comes back as its constructor left it. Inside the object, strings default to "" and isVip
	 * and isFragile to false.
	 */
	public static DutyInfo parseOngoingBooking(String onGoingRide) {
		
		DutyInfo driverOnGoingItem=new DutyInfo();
		JSONObject jsonobj;
		try {
			jsonobj = new JSONObject(onGoingRide);
			
			
			// A top-level array or other non-object body throws in the constructor above, with the
			// same untouched result.
			if (jsonobj.has("Car_App_Bk_Ongoing")
					&& !jsonobj.isNull("Car_App_Bk_Ongoing")) {
				
				JSONObject jsonObject = jsonobj
						.getJSONObject("Car_App_Bk_Ongoing");

				if (jsonObject.has("GuestName")
						&& !jsonObject.isNull("GuestName")) {
					driverOnGoingItem.guestName = jsonObject.getString("GuestName");
				} else {
					driverOnGoingItem.guestName = "";
				}

				if (jsonObject.has("CorporateName")
						&& !jsonObject.isNull("CorporateName")) {
					driverOnGoingItem.corporateName= jsonObject
							.getString("CorporateName");
				} else {
					driverOnGoingItem.corporateName = "";
				}

				if (jsonObject.has("DutyPackage")
						&& !jsonObject.isNull("DutyPackage")) {
					driverOnGoingItem.dutyPackage = jsonObject.getString("DutyPackage");
				} else {
					driverOnGoingItem.dutyPackage = "";
				}

				if (jsonObject.has("PaxContact")
						&& !jsonObject.isNull("PaxContact")) {
					driverOnGoingItem.paxContact = jsonObject.getString("PaxContact");
				} else {
					driverOnGoingItem.paxContact = "";
				}

				if (jsonObject.has("ReportingDatetime")
						&& !jsonObject.isNull("ReportingDatetime")) {
					driverOnGoingItem.reportingDatetime = jsonObject
							.getString("ReportingDatetime");
				} else {
					driverOnGoingItem.reportingDatetime = "";
				}

				if (jsonObject.has("ReportingAddress")
						&& !jsonObject.isNull("ReportingAddress")) {
					driverOnGoingItem.reportingAddress= jsonObject
							.getString("ReportingAddress");
				} else {
					driverOnGoingItem.reportingAddress = "";
				}

				if (jsonObject.has("Destination")
						&& !jsonObject.isNull("Destination")) {
					driverOnGoingItem.destination = jsonObject.getString("Destination");
				} else {
					driverOnGoingItem.destination = "";
				}

				if (jsonObject.has("SplInstruction")
						&& !jsonObject.isNull("SplInstruction")) {
					driverOnGoingItem.splInstruction= jsonObject
							.getString("SplInstruction");
				} else {
					driverOnGoingItem.splInstruction = "";
				}

				if (jsonObject.has("BKrefno")
						&& !jsonObject.isNull("BKrefno")) {
					driverOnGoingItem.bkRefNo = jsonObject.getString("BKrefno");
				} else {
					driverOnGoingItem.bkRefNo = "";
				}

				if (jsonObject.has("BookedCategory")
						&& !jsonObject.isNull("BookedCategory")) {
					driverOnGoingItem.bookedCategory= jsonObject
							.getString("BookedCategory");
				} else {
					driverOnGoingItem.bookedCategory = "";
				}

				if (jsonObject.has("IsVip")
						&& !jsonObject.isNull("IsVip")) {
					driverOnGoingItem.isVip = jsonObject
							.getBoolean("IsVip");
				} else {
					driverOnGoingItem.isVip = false;
				}

				if (jsonObject.has("IsFrgile")
						&& !jsonObject.isNull("IsFrgile")) {
					driverOnGoingItem.isFragile = jsonObject
							.getBoolean("IsFrgile");
				} else {
					driverOnGoingItem.isFragile = false;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return driverOnGoingItem;
	}

	/**
	 * Reads the Car_App_Bk_Upcoming array into Duty items, one per entry and in array order. It
	 * uses the same "" and false defaults as the duty-record parser and also fills isFragile from
	 * IsFrgile.
	 */
	public static ArrayList<Duty> parseUpcomingBookings(String response) {
		
		ArrayList<Duty> upComingBooking=new ArrayList<Duty>();
		JSONObject jsonobj;
		try {
			jsonobj = new JSONObject(response);
			
			// A missing or null Car_App_Bk_Upcoming key gives the same empty list as an unreadable
			// response.
			if (jsonobj.has("Car_App_Bk_Upcoming")
					&& !jsonobj.isNull("Car_App_Bk_Upcoming")) {
				JSONArray jsonArray = jsonobj
						.getJSONArray("Car_App_Bk_Upcoming");

				upComingBooking.clear();

				for (int i = 0; i < jsonArray.length(); i++) {
					// A new Duty is created for each entry so that every list element is a
					// separate object.
					Duty upcomingNotificationItem = new Duty();
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					if (jsonObject.has("GuestName")) {
						if (!jsonObject.isNull("GuestName")) {
							upcomingNotificationItem.guestName = jsonObject
									.getString("GuestName");

						} else {
							upcomingNotificationItem.guestName= "";
						}
					} else {
						upcomingNotificationItem.guestName = "";
					}

					if (jsonObject.has("CorporateName")) {
						if (!jsonObject.isNull("CorporateName")) {
							upcomingNotificationItem.corporateName = jsonObject
									.getString("CorporateName");

						} else {
							upcomingNotificationItem.corporateName = "";
						}
					} else {
						upcomingNotificationItem.corporateName = "";
					}

					if (jsonObject.has("DutyPackage")) {
						if (!jsonObject.isNull("DutyPackage")) {
							upcomingNotificationItem.dutyPackage = jsonObject
									.getString("DutyPackage");

						} else {
							upcomingNotificationItem.dutyPackage = "";
						}
					} else {
						upcomingNotificationItem.dutyPackage = "";
					}

					if (jsonObject.has("PaxContact")) {
						if (!jsonObject.isNull("PaxContact")) {
							upcomingNotificationItem.paxContact = jsonObject
									.getString("PaxContact");

						} else {
							upcomingNotificationItem.paxContact = "";
						}
					} else {
						upcomingNotificationItem.paxContact = "";
					}

					if (jsonObject.has("ReportingDatetime")) {
						if (!jsonObject.isNull("ReportingDatetime")) {
							upcomingNotificationItem.reportingDatetime = jsonObject
									.getString("ReportingDatetime");

						} else {
							upcomingNotificationItem.reportingDatetime = "";
						}
					} else {
						upcomingNotificationItem.reportingDatetime = "";
					}

					if (jsonObject.has("ReportingAddress")) {
						if (!jsonObject.isNull("ReportingAddress")) {
							upcomingNotificationItem.reportingAddress= jsonObject
									.getString("ReportingAddress");

						} else {
							upcomingNotificationItem.reportingAddress = "";
						}
					} else {
						upcomingNotificationItem.reportingAddress = "";
					}

					if (jsonObject.has("Destination")) {
						if (!jsonObject.isNull("Destination")) {
							upcomingNotificationItem.destination= jsonObject
									.getString("Destination");

						} else {
							upcomingNotificationItem.destination = "";
						}
					} else {
						upcomingNotificationItem.destination = "";
					}

					if (jsonObject.has("SplInstruction")) {
						if (!jsonObject.isNull("SplInstruction")) {
							upcomingNotificationItem.splInstruction = jsonObject
									.getString("SplInstruction");

						} else {
							upcomingNotificationItem.splInstruction = "";
						}
					} else {
						upcomingNotificationItem.splInstruction = "";
					}

					if (jsonObject.has("BKrefno")) {
						if (!jsonObject.isNull("BKrefno")) {
							upcomingNotificationItem.bkRefNo= jsonObject
									.getString("BKrefno");

						} else {
							upcomingNotificationItem.bkRefNo = "";
						}
					} else {
						upcomingNotificationItem.bkRefNo = "";
					}

					if (jsonObject.has("BookedCategory")) {
						if (!jsonObject.isNull("BookedCategory")) {
							upcomingNotificationItem.bookedCategory = jsonObject
									.getString("BookedCategory");

						} else {
							upcomingNotificationItem.bookedCategory = "";
						}
					} else {
						upcomingNotificationItem.bookedCategory = "";
					}

					if (jsonObject.has("IsVip")) {
						if (!jsonObject.isNull("IsVip")) {
							upcomingNotificationItem.isVip = jsonObject
									.getBoolean("IsVip");

						} else {
							upcomingNotificationItem.isVip = false;
						}
					} else {
						upcomingNotificationItem.isVip = false;
					}

					if (jsonObject.has("IsFrgile")) {
						if (!jsonObject.isNull("IsFrgile")) {
							upcomingNotificationItem.isFragile = jsonObject
									.getBoolean("IsFrgile");

						} else {
							upcomingNotificationItem.isFragile = false;
						}
					} else {
						upcomingNotificationItem.isFragile = false;
					}

					upComingBooking.add(upcomingNotificationItem);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return upComingBooking;
		
	}

	/**
	 * Unlike the other list parsers, an absent or null key here leaves the BookingHistoryItem
	 * field as its constructor set it, instead of writing "" or false.
	 */
	public static ArrayList<BookingHistoryItem> parseBookingHistory(String bookingHistoryResponse) {
		
		JSONObject jsonobj;
		
		ArrayList<BookingHistoryItem> bookingHistoryItems=new ArrayList<BookingHistoryItem>();
		
		try {
			jsonobj = new JSONObject(bookingHistoryResponse);
			
			// If Car_App_Bk_Dhistory is absent or null, the result is an empty list, the same as
			// for input that cannot be parsed.
			if (jsonobj.has("Car_App_Bk_Dhistory")
					&& !jsonobj.isNull("Car_App_Bk_Dhistory")) {
				bookingHistoryItems.clear();
				JSONArray jsonArray = jsonobj
						.getJSONArray("Car_App_Bk_Dhistory");
				// Entries are appended in array order. A non-object entry ends the loop early,
				// keeping the entries already read.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					BookingHistoryItem bookingHistoryItem = new BookingHistoryItem();

					if (jsonObject.has("BookingRefNO")
							&& !jsonObject.isNull("BookingRefNO")) {
						bookingHistoryItem.bookingRefNo = jsonObject
								.getString("BookingRefNO");
					}

					if (jsonObject.has("date") && !jsonObject.isNull("date")) {
						bookingHistoryItem.date = jsonObject.getString("date");
					}

					if (jsonObject.has("PaxName")
							&& !jsonObject.isNull("PaxName")) {
						bookingHistoryItem.paxName = jsonObject.getString("PaxName");
					}

					if (jsonObject.has("Servicetype")
							&& !jsonObject.isNull("Servicetype")) {
						bookingHistoryItem.serviceType = jsonObject
								.getString("Servicetype");
					}

					// getInt truncates a fractional number, so a TotalHRS of 7.9 is stored as 7. A
					// numeric string such as "7" is also converted.
					if (jsonObject.has("TotalHRS")
							&& !jsonObject.isNull("TotalHRS")) {
						bookingHistoryItem.totalHrs = jsonObject.getInt("TotalHRS");
					}

					if (jsonObject.has("TotalKM")
							&& !jsonObject.isNull("TotalKM")) {
						bookingHistoryItem.totalKm = jsonObject.getInt("TotalKM");
					}

					if (jsonObject.has("Revnue")
							&& !jsonObject.isNull("Revnue")) {
						bookingHistoryItem.revenue= jsonObject.getInt("Revnue");
					}

					if (jsonObject.has("TollAmt")
							&& !jsonObject.isNull("TollAmt")) {
						bookingHistoryItem.tollAmt = jsonObject.getInt("TollAmt");
					}

					if (jsonObject.has("ParkingAmt")
							&& !jsonObject.isNull("ParkingAmt")) {
						bookingHistoryItem.parkingAmt = jsonObject.getInt("ParkingAmt");
					}

					if (jsonObject.has("MiscAmt")
							&& !jsonObject.isNull("MiscAmt")) {
						bookingHistoryItem.miscAmt = jsonObject.getInt("MiscAmt");
					}

					if (jsonObject.has("IsVip")
							&& !jsonObject.isNull("IsVip")) {
						bookingHistoryItem.isVip = jsonObject.getBoolean("IsVip");
					}

					if (jsonObject.has("IsFrgile")
							&& !jsonObject.isNull("IsFrgile")) {
						bookingHistoryItem.isFragile = jsonObject
								.getBoolean("IsFrgile");
					}
					bookingHistoryItems.add(bookingHistoryItem);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bookingHistoryItems;
		
	}

	/**
	 * Reads the oStartJourneyDetails object into a JourneyDetails. Missing strings become "",
	 * missing coordinates 0.0, and missing flags false.
	 */
	public static JourneyDetails parseStartJourneyDetails(String response) {
		
		JourneyDetails oStartJourneyDetails = new JourneyDetails();

		JSONObject jsonobj;
		try {
			jsonobj = new JSONObject(response);

			// If oStartJourneyDetails is absent or null, none of the defaults below apply, and
			// every field stays as the JourneyDetails constructor set it.
			if (jsonobj.has("oStartJourneyDetails")
					&& !jsonobj.isNull("oStartJourneyDetails")) {

				JSONObject jsonObject = jsonobj
						.getJSONObject("oStartJourneyDetails");

				if (jsonObject.has("GuestName")
						&& !jsonObject.isNull("GuestName")) {
					oStartJourneyDetails.guestName = jsonObject
							.getString("GuestName");
				} else {
					oStartJourneyDetails.guestName = "";
				}

				if (jsonObject.has("CorporateName")
						&& !jsonObject.isNull("CorporateName")) {
					oStartJourneyDetails.corporateName = jsonObject
							.getString("CorporateName");
				} else {
					oStartJourneyDetails.corporateName = "";
				}

				if (jsonObject.has("PaxContact")
						&& !jsonObject.isNull("PaxContact")) {
					oStartJourneyDetails.paxContact = jsonObject
							.getString("PaxContact");
				} else {
					oStartJourneyDetails.paxContact = "";
				}

				if (jsonObject.has("ReportingAddress")
						&& !jsonObject.isNull("ReportingAddress")) {
					oStartJourneyDetails.reportingAddress = jsonObject
							.getString("ReportingAddress");
				} else {
					oStartJourneyDetails.reportingAddress = "";
				}

				if (jsonObject.has("Destination")
						&& !jsonObject.isNull("Destination")) {
					oStartJourneyDetails.destination = jsonObject
							.getString("Destination");
				} else {
					oStartJourneyDetails.destination = "";
				}

				if (jsonObject.has("BKrefno")
						&& !jsonObject.isNull("BKrefno")) {
					oStartJourneyDetails.bkRefNo = jsonObject
							.getString("BKrefno");
				} else {
					oStartJourneyDetails.bkRefNo = "";
				}

				// getDouble accepts numbers and numeric strings such as "12.5". A missing or null
				// coordinate becomes 0.0.
				if (jsonObject.has("DropReportingLattutude")
						&& !jsonObject.isNull("DropReportingLattutude")) {
					oStartJourneyDetails.dropLatitude = jsonObject
							.getDouble("DropReportingLattutude");
				} else {
					oStartJourneyDetails.dropLatitude = 0.0;
				}

				if (jsonObject.has("DropReportingLongitude")
						&& !jsonObject.isNull("DropReportingLongitude")) {
					oStartJourneyDetails.dropLongitude = jsonObject
							.getDouble("DropReportingLongitude");
				} else {
					oStartJourneyDetails.dropLongitude = 0.0;
				}

				if (jsonObject.has("ReportingLattitude")
						&& !jsonObject.isNull("ReportingLattitude")) {
					oStartJourneyDetails.reportingLatitude = jsonObject
							.getDouble("ReportingLattitude");
				} else {
					oStartJourneyDetails.reportingLatitude = 0.0;
				}

				if (jsonObject.has("ReportingLongitude")
						&& !jsonObject.isNull("ReportingLongitude")) {
					oStartJourneyDetails.reportingLongitude = jsonObject
							.getDouble("ReportingLongitude");
				} else {
					oStartJourneyDetails.reportingLongitude = 0.0;
				}

				if (jsonObject.has("IsOpeningImagesUpload")
						&& !jsonObject.isNull("IsOpeningImagesUpload")) {
					oStartJourneyDetails.isOpeningImagesUpload = jsonObject
							.getBoolean("IsOpeningImagesUpload");
				} else {
					oStartJourneyDetails.isOpeningImagesUpload = false;
				}

				// This payload spells its flag keys ISVIP and IsFragile, unlike the IsVip and
				// IsFrgile keys read by the booking parsers.
				if (jsonObject.has("ISVIP")
						&& !jsonObject.isNull("ISVIP")) {
					oStartJourneyDetails.isVip = jsonObject
							.getBoolean("ISVIP");
				} else {
					oStartJourneyDetails.isVip = false;
				}

				if (jsonObject.has("IsFragile")
						&& !jsonObject.isNull("IsFragile")) {
					oStartJourneyDetails.isFragile = jsonObject
							.getBoolean("IsFragile");
				} else {
					oStartJourneyDetails.isFragile = false;
				}

				if (jsonObject.has("IsReportingSignature")
						&& !jsonObject.isNull("IsReportingSignature")) {
					oStartJourneyDetails.isReportingSignature = jsonObject
							.getBoolean("IsReportingSignature");
				} else {
					oStartJourneyDetails.isReportingSignature = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return oStartJourneyDetails;
	}

	/**
	 * Reads the lst_Car_App_Bk_Trans_Polling array into JourneyInfo items, one per entry.
	 * Latitude, longitude and battery are kept as strings, and absent keys leave fields as
	 * constructed.
	 */
	public static List<JourneyInfo> parsePollingTransactions(
			String pollingResponse) {
		
		JSONObject jsonobj;
		
		ArrayList<JourneyInfo> driverPollingItems=new ArrayList<JourneyInfo>();

		try {
			jsonobj = new JSONObject(pollingResponse);

			if (jsonobj.has("lst_Car_App_Bk_Trans_Polling")
					&& !jsonobj.isNull("lst_Car_App_Bk_Trans_Polling")) {
				driverPollingItems.clear();
				JSONArray jsonArray = jsonobj
						.getJSONArray("lst_Car_App_Bk_Trans_Polling");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					JourneyInfo driverPollingItem = new JourneyInfo();

					if (jsonObject.has("MD_ID")
							&& !jsonObject.isNull("MD_ID")) {
						driverPollingItem.driverId = jsonObject
								.getString("MD_ID");
					}

					if (jsonObject.has("Lattitide")
							&& !jsonObject.isNull("Lattitide")) {
						driverPollingItem.latitude = jsonObject
								.getString("Lattitide");
					}

					if (jsonObject.has("Longitude")
							&& !jsonObject.isNull("Longitude")) {
						driverPollingItem.longitude = jsonObject
								.getString("Longitude");
					}

					if (jsonObject.has("MobileNO")
							&& !jsonObject.isNull("MobileNO")) {
						driverPollingItem.mobileNo = jsonObject
								.getString("MobileNO");
					}

					if (jsonObject.has("Insertdatetime")
							&& !jsonObject.isNull("Insertdatetime")) {
						driverPollingItem.dateTime = jsonObject
								.getString("Insertdatetime");
					}

					// Status is read as a boolean into locationEnabled. A numeric status such as 1
					// throws a JSONException and ends the list at the previous entry.
					if (jsonObject.has("Status")
							&& !jsonObject.isNull("Status")) {
						driverPollingItem.locationEnabled = jsonObject
								.getBoolean("Status");
					}

					if (jsonObject.has("Battery")
							&& !jsonObject.isNull("Battery")) {
						driverPollingItem.battery = jsonObject
								.getString("Battery");
					}

					driverPollingItems.add(driverPollingItem);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return driverPollingItems;
	}

}
