/*
 * Holds the client's whole conversation with the remote web service as static methods and shared
 * static state. Nearly every call runs the same steps: invokeMethod returns a request id,
 * getResponse takes that id and a timeout value and returns a Container, and the "result" string
 * in it is parsed as JSON. Most answers are an envelope {ErrorCode, Description, Result}, where
 * ErrorCode "1" means success and Result is often JSON text that gets parsed a second time. Login
 * fills the shared state that later calls send along: authenticateUser stores uniqueId and userId,
 * then validateMe runs getAdditionalInfo, which loads PERMISSIONS and SettlementType.
 * getPricedComments must run before parsOrder can tell priced comments from plain text. Newer
 * methods wrap answers in WebServiceResult, where 0 means success, -1 a local parse failure and -2
 * a failed exchange.
 */
package com.dalbelix.saffron.data;

import android.content.pm.PackageManager;
import android.provider.Settings;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.exception.CustomException;
import com.dalbelix.saffron.model.BankModel;
import com.dalbelix.saffron.model.CFABySelectPersonModel;
import com.dalbelix.saffron.model.AmountOfValuesToPay;
import com.dalbelix.saffron.model.AttendantInformation;
import com.dalbelix.saffron.model.CommentModel;
import com.dalbelix.saffron.model.CompatiblitiyResult;
import com.dalbelix.saffron.model.FactorDetailModel;
import com.dalbelix.saffron.model.FactorModel;
import com.dalbelix.saffron.model.FactorModelExtended;
import com.dalbelix.saffron.model.FoodModel;
import com.dalbelix.saffron.model.FoodModel.Food;
import com.dalbelix.saffron.model.FoodModel.FoodCategory;
import com.dalbelix.saffron.model.IdName;
import com.dalbelix.saffron.model.InvoiceHeadings;
import com.dalbelix.saffron.model.IsUserAllowedToSettleModel;
import com.dalbelix.saffron.model.LoginModel;
import com.dalbelix.saffron.model.MessageModel;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.model.PersonSummary;
import com.dalbelix.saffron.model.PositionModel;
import com.dalbelix.saffron.model.PositionModel.Position;
import com.dalbelix.saffron.model.PositionModel.PositionCategory;
import com.dalbelix.saffron.model.SubmitAttendantModel;
import com.dalbelix.saffron.model.WaitMethodClassResult;
import com.dalbelix.saffron.model.WebServiceResult;
import com.dalbelix.saffron.utils.GlobalUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import leo.utils.MainApplication;
import leo.utils.StringUtils;
import leo.utils.webservice.WebserviceCaller;
import leo.utils.webservice.WebserviceCaller.Container;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Has no instance state that its methods use. Every member is static, so all screens share one
 * copy of the login state, the web service caller and the cached lookup data.
 */
public class DataCenter {
	/**
	 * Sent as the sreId argument of CalculateFactorAmount, EditOrder, PersistNewOrder and
	 * FetchFactorAmount. Nothing in this class assigns it, so it is 0 until a caller sets it.
	 */
	public static int SRE_ID;
	//رشته مورد نظر برای نشان دادن نوع پرداخت
	private static LinkedHashMap<String, Integer> SettlementType = new LinkedHashMap<>();
	/**
	 * Starts as the literal shown here. getAllUser overwrites it after a successful answer, and
	 * getCurrentCurrencySymbol converts it into a GlobalUtils.CurrnecySymbol.
	 */
	public static String currencySymbol = "ریال";
	private static final String TAG = "DataCenter";
	/**
	 * The local store that loadConfig reads HOST and PORT from and that setHostPort writes to.
	 */
	private static DBUtils db = new DBUtils();
	/**
	 * Built only by loadConfig, which runs in the static block and again after every setHostPort.
	 * Every remote method in this class goes through this one instance.
	 */
	private static WebserviceCaller SAFFRON_WEBSERVICE;
	/**
	 * Null until authenticateUser gets ErrorCode "1" and stores the parsed Result. It is then sent
	 * as userId on most calls, so those calls send null before login.
	 */
	private static Integer userId = null;
	public static String position;
	/**
	 * Set by authenticateUser before the request is made. It is then sent as uniqueId with
	 * messages, orders, deletes, settlements and desk changes.
	 */
	private static String uniqueId = "";
	public static Boolean isLoggedIn = false;
	/**
	 * Null until updateAddItemType receives an answer. It is sent unchanged (possibly null) with
	 * CalculateFactorAmount, EditOrder, PersistNewOrder and FetchFactorAmount.
	 */
	public static Integer addItemType = null;
	/**
	 * Passed to getResponse by most calls. getAllUser and getSubFactor pass 10000L instead, and
	 * authenticateUser passes 30000L.
	 */
	private static final Long Timeout = 5000L;
	/**
	 * getAllUser replaces this with a new LoginModel on every call, so a reference kept from an
	 * earlier call does not see later results.
	 */
	public static LoginModel loginModel = new LoginModel();
	public static Map<String, IdName> cpn_idName = new HashMap<String, IdName>();
	/**
	 * Set to false by the static block. It changes only when getPricedComments reads IsCostEnable,
	 * and is sent as costCommentEnabled with every order and amount calculation.
	 */
	public static Boolean isCommentCostEnable;
	/**
	 * Starts as an empty list from the static block. getPricedComments replaces it with a new
	 * list, and getCommentByName searches whichever list is current.
	 */
	public static List<CommentModel> commentModelList;
	/**
	 * forceLogoff does nothing while this is null. Once it is set, logoff requests are posted to
	 * this activity's handler.
	 */
	public static MainActivity activity = null;
	/**
	 * Read from IsPeriodicDiscountEnabled by getAdditionalInfo with optInt, so it falls back to 0
	 * when the key is absent.
	 */
	public static int IsPeriodicDiscountEnabled = 0;
	/**
	 * Read from DisableFinishedFoods by getAdditionalInfo with optInt; it is 0 when the key is
	 * absent.
	 */
	public static int DISABLE_FINISHED_FOODS = 0;
	public static int positionId;
	/**
	 * getUnreadMessageCount increments this after every exchange that throws nothing, whether or
	 * not an answer arrived. Nothing in this class resets it.
	 */
	public static int counterForSkip = 0;
	public static int counterForSkipStep = 5;
	/**
	 * Changed only through increaseValidationFailedCounter and resetValidationFailedCounter.
	 */
	private static int failedValidationCounter = 0;
	/**
	 * The description placed in WebServiceResult answers with code -2. Many String-returning
	 * methods return this same text as an inline literal when no answer arrives.
	 */
	private static final String NETWORK_ERROR = "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";

	/**
	 * Returns the installed versionCode as decimal text, sent as pdaVersion at login and as
	 * version to Validate and GetVersionCompatibilityInformation. Falls back to "0" only when the
	 * package lookup throws NameNotFoundException.
	 */
	public static String getVersion() {
		try {
			return String.valueOf(MainApplication.gContext.getPackageManager().getPackageInfo(MainApplication.gContext.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "0";
	}

	/**
	 * Returns the live map, not a copy. A caller that keeps the reference sees the contents change
	 * when getAdditionalInfo clears and refills it.
	 */
	public static LinkedHashMap<String, Integer> getSettlementType() {
		return SettlementType;
	}

	public static void setUserId(Integer userId) {
		DataCenter.userId = userId;
	}

	public static Integer getUserId() {
		return DataCenter.userId;
	}

	/**
	 * Copies HOST and PORT from every row the cursor yields, so with several rows the last one
	 * wins. When the cursor is null or empty, SaffaronConstants keeps its previous host and port,
	 * and the caller is still rebuilt from them. The cursor is closed only on the path where rows
	 * were found.
	 */
	public static void loadConfig() {
		Cursor cursorConfig = db.getHostPort();

		if (cursorConfig != null && cursorConfig.moveToFirst()) {
			do {
				SaffaronConstants.Webservice.host = cursorConfig.getString(cursorConfig.getColumnIndex("HOST"));
				SaffaronConstants.Webservice.port = cursorConfig.getString(cursorConfig.getColumnIndex("PORT"));
			} while (cursorConfig.moveToNext());

			if (!cursorConfig.isClosed()) {
				cursorConfig.close();
			}
		}

		// Runs on every path, so the caller always points at the URL built from the host and port
		// current at this moment. Calls made before this line use the previous instance.
		SAFFRON_WEBSERVICE = new WebserviceCaller(SaffaronConstants.Webservice.getURL(), "http://tempuri.org/", "http://tempuri.org/", true);
	}

	/**
	 * Saves the pair first and then reloads it from the database, so the new caller is built from
	 * what was stored rather than from the arguments directly.
	 */
	public static void setHostPort(String host, String port) {
		HashMap<String, Object> configValues = new HashMap<String, Object>();
		configValues.put("HOST", host);
		configValues.put("PORT", port);
		db.replaceNewHostPort(configValues);
		loadConfig();
	}

	static {
		// The static initialiser runs on the first use of DataCenter, so that first touch reads
		// the database and builds the web service caller before any remote method can be called.
		loadConfig();
		isCommentCostEnable = false;
		commentModelList = new ArrayList<>();
	}

	/**
	 * Instance method returning Date.toString() of the current moment. It does not depend on any
	 * state of the object.
	 */
	private String getTime() {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date date = new Date(ts.getTime());
		return date.toString();
	}

	/**
	 * Sends SaveLogFromApp and returns without calling getResponse, so the answer is never read.
	 * Callers put a label with the send and receive clock times in methodName, and the elapsed
	 * milliseconds from getResponseTime in startTime. Only IOException and XmlPullParserException
	 * are caught here; any other exception reaches the caller.
	 */
	public static void saveLogFromApp(String methodName, String startTime) {
		Log.d(TAG, "saveLogFromApp");
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		// getResponseTime is called with this time, 10500 ms ahead, as "send" and the current time
		// as "response". The logged figure is therefore about -10500, for example 1000 - 11500 =
		// -10500.
		Timestamp ts1 = new Timestamp(System.currentTimeMillis() + 10500);
		Log.d(TAG, "saveLogFromApp: get time" + getResponseTime(new Date(ts1.getTime()), send));
        try {
            SAFFRON_WEBSERVICE.invokeMethod(
                    "SaveLogFromApp",
					"input", "android",
                    "output", "android",
                    "methodName", methodName,
                    "startTime", startTime
            );
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Subtracts send from response in milliseconds and returns the difference as decimal text. For
	 * example, send at 1000 and response at 1350 gives "350". If the arguments are swapped, the
	 * result is negative.
	 */
	public static String getResponseTime(Date send, Date response) {
		long result = response.getTime() - send.getTime();
		Log.d(TAG, "getResponseTime: " + result);
		return result + "";
	}

	/**
	 * Parses two fixed clock times twelve seconds apart and formats d1 minus d2. diff is -12000,
	 * so seconds are -12000/1000%60 = -12, minutes are -12000/60000%60 = 0 (integer division
	 * truncates toward zero) and hours are 0, giving "0:0:-12". "37" is returned only when parsing
	 * throws.
	 */
	public static String getTimeInSec() {
		SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss aa");
		String one = "08:00:00 pm";
		String two = "08:00:12 pm";
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = format.parse(one);
			d2 = format.parse(two);

			//in milliseconds
			long diff = d1.getTime() - d2.getTime();

			String diffSeconds = diff / 1000 % 60 + "";
			String diffMinutes = diff / (60 * 1000) % 60 + "";
			String diffHours = diff / (60 * 60 * 1000) + "";
			Log.v("Data1", "" + d1.getTime());
			Log.v("Data2", "" + d2.getTime());
			return diffHours + ":" + diffMinutes + ":" + diffSeconds;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "37";
	}

	/**
	 * Parses the envelope, then parses Result again as an array of {id, name} category objects.
	 * Any ErrorCode other than "1", a missing answer, or an exception leaves the list empty. If an
	 * exception happens partway through, the categories added before it are kept.
	 */
	public static List<FoodCategory> getAllFoodCategory() {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		Log.d(TAG, "getAllFoodCategory: send" + send.getTime());
		Log.d(TAG, "getAllFoodCategory: call=" + System.currentTimeMillis());
		List<FoodCategory> result = new ArrayList<FoodCategory>();
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod("GetAllFoodCategory");
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				String resultJson = response.getString("result");
				JSONObject jsonObject = new JSONObject(resultJson);
				String errorCode = jsonObject.getString("ErrorCode");
				String description = jsonObject.getString("Description");
				String Result = jsonObject.getString("Result");
				Log.d(TAG, "getAllFoodCategory: response=" + System.currentTimeMillis());
				ts = new Timestamp(System.currentTimeMillis());
				Date response1 = new Date(ts.getTime());
				Log.d(TAG, "getAllFoodCategory: send" + response1.toString());
				// Hours, minutes and seconds are joined without zero padding, so 09:05:03 becomes
				// "9:5:3". The pair forms the "[send-response]" part of the log label, and the
				// same pattern is repeated in the other logged calls.
				String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
				String removeResponse = response1.getHours() + ":" + response1.getMinutes() + ":" + response1.getSeconds();
				saveLogFromApp("GetAllFoodCategory [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response1));

				if (errorCode.equals("1")) {
					JSONArray jsonResult = new JSONArray(Result);
					Log.d("Data Center", "getAllFoodCategory: " + jsonResult.toString());
					FoodCategory tmpCmd;
					for (int i = 0; i < jsonResult.length(); i++) {
						tmpCmd = new FoodCategory(jsonResult.getJSONObject(i).getString("id"), jsonResult.getJSONObject(i).getString("name"));

						result.add(tmpCmd);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Calls GetMessages with status "1". The answer's result is read as plain integer text, not an
	 * envelope. The count stays 0 when no answer arrives or when parsing fails, and the timing log
	 * is sent on every path.
	 */
	public static Integer getUnreadMessageCount() {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());

		Integer unreadCount = 0;
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod("GetMessages", "uniqueId", getUniqueId(), "status", "1");
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				unreadCount = Integer.valueOf(response.getString("result"));
			}
			counterForSkip++;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ts = new Timestamp(System.currentTimeMillis());
		Date response1 = new Date(ts.getTime());
		Log.d(TAG, "getAllFoodCategory: send" + response1.toString());
		saveLogFromApp("GetMessage", getResponseTime(send, response1));
		return unreadCount;
	}

	/**
	 * Calls GetMessages with status "2". The result is a bare JSON array, not an envelope. Each
	 * message is inserted at index 0, so the list ends up in reverse server order: server [A, B,
	 * C] becomes [C, B, A]. Unread messages get status "NEW" and read ones "", and the date is
	 * Date and Time joined by a space.
	 */
	public static List<MessageModel> getInboxMessages() {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());

		List<MessageModel> inboxMessages = new ArrayList<MessageModel>();
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod("GetMessages", "uniqueId", getUniqueId(), "status", "2");
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				JSONArray jsonArray = new JSONArray(response.getString("result"));
				MessageModel messageModel;
				for (int i = 0; i < jsonArray.length(); i++) {
					messageModel = new MessageModel(jsonArray.getJSONObject(i).getInt("Id") + "",
							jsonArray.getJSONObject(i).getString("Title"),
							jsonArray.getJSONObject(i).getString("Text"),
							"سرور",
							jsonArray.getJSONObject(i).getBoolean("IsRead") ? "" : "NEW",
							jsonArray.getJSONObject(i).getString("Date") + " " + jsonArray.getJSONObject(i).getString("Time")
					);
					inboxMessages.add(0, messageModel);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on every call, even when the list is empty or parsing failed partway, so every
		// message just shown is marked read on the server. There is one SetAsReadMessage exchange
		// per message, each with its own Timeout wait.
		markAllAsRead(inboxMessages);

		Timestamp ts1 = new Timestamp(System.currentTimeMillis());
		saveLogFromApp("GetMessage", getResponseTime(send, new Date(ts1.getTime())));
		return inboxMessages;
	}

	/**
	 * Sends each message id separately and ignores the answers. A failure on one message is
	 * printed and the loop moves on to the next, so the rest are still marked.
	 */
	public static void markAllAsRead(List<MessageModel> inboxMessages) {
		for (MessageModel messageModel : inboxMessages) {
			try {
				String responseId = SAFFRON_WEBSERVICE.invokeMethod("SetAsReadMessage", "uniqueId", getUniqueId(), "messageId", messageModel.getId());
				SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends userId, deskId and periodDiscount. On ErrorCode "1", it groups the Result array into
	 * lists keyed by each row's foodCategoryId text. The category object in each Food comes from
	 * FoodModel.getFoodCategory for that same id. An exception partway through returns the map
	 * built so far.
	 */
	public static HashMap<String, List<Food>> getAllFood(int periodDiscount, String deskId) {
		Log.d(TAG, "getAllFood");
		System.out.println("periodDiscount-->" + periodDiscount + "deskId-->" + deskId);
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		HashMap<String, List<Food>> result = new HashMap<String, List<Food>>();

		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod("GetAllFood",
					"userId", userId, "deskId", deskId, "periodDiscount", periodDiscount);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId,
					Timeout);
			if (response != null && response.getCount() > 0) {
				String resultJson = response.getString("result");
				JSONObject jsonObject = new JSONObject(resultJson);
				String errorCode = jsonObject.getString("ErrorCode");
				String description = jsonObject.getString("Description");
				String Result = jsonObject.getString("Result");

				Timestamp ts1 = new Timestamp(System.currentTimeMillis());
				Date response1 = new Date(ts1.getTime());
				String removeSend = send.getHours() + ":" + send.getMinutes()
						+ ":" + send.getSeconds();
				String removeResponse = response1.getHours() + ":"
						+ response1.getMinutes() + ":" + response1.getSeconds();
				saveLogFromApp("GetAllFood [" + removeSend + "-"
						+ removeResponse + "]", getResponseTime(send, response1));
				if (errorCode.equals("1")) {
					JSONArray jsonResult = new JSONArray(Result);
					Log.d("Data Center", "getAllFood: " + Result.toString());
					Food tmpFood;
					List<Food> tmpListFood;
					for (int i = 0; i < jsonResult.length(); i++) {
						// Creates the category's list on first sight, so the get that follows
						// never returns null and foods keep their server order within each
						// category.
						if (!result.containsKey(jsonResult.getJSONObject(i)
								.getString("foodCategoryId"))) {
							result.put(jsonResult.getJSONObject(i).getString(
									"foodCategoryId"), new ArrayList<Food>());
						}
						tmpListFood = result.get(jsonResult.getJSONObject(i)
								.getString("foodCategoryId"));

						// p1 is read with getInt before becoming a BigDecimal, so a fractional
						// price such as 12.5 arrives as 12. The name is passed through
						// StringUtils.correctPersianAlphabets before storing.
						tmpFood = new Food(
								jsonResult.getJSONObject(i).getString("id"),
								StringUtils.correctPersianAlphabets(jsonResult.getJSONObject(i).getString("name")),
								jsonResult.getJSONObject(i).getInt("CurrentAmount"),
								FoodModel.getFoodCategory(jsonResult.getJSONObject(i).getString("foodCategoryId")),
								jsonResult.getJSONObject(i).getString("Unit"),
								new BigDecimal(jsonResult.getJSONObject(i).getInt("p1")),
								jsonResult.getJSONObject(i).getInt("DiscountKind"),
								jsonResult.getJSONObject(i).getDouble("DiscountValue")
						);


						tmpListFood.add(tmpFood);
					}
				}
			}
		} catch (IOException e) {
			Log.d(TAG, "getAllFood: io");
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			Log.d(TAG, "getAllFood: error=" + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Log.d(TAG, "getAllFood: error=" + e.getMessage());
			e.printStackTrace();
		}

		return result;

	}


	/**
	 * Reads a bare JSON array of {LKP_Caption, ACN_ID} pairs. If no answer arrives, the list is
	 * empty; if any exception occurs, the method returns null. Callers must handle both outcomes.
	 */
	public static List<BankModel> getBankList() {

		List<BankModel> bankList = new ArrayList<>();
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod("GetBankList");
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				JSONArray result = new JSONArray(response.getString("result"));
				Log.d(TAG, "getBankList: result=" + result);
				for (int i = 0; i < result.length(); i++) {

					bankList.add(new BankModel(result.getJSONObject(i).getString("LKP_Caption"), result.getJSONObject(i).getInt("ACN_ID")));
				}
			}

			return bankList;
		} catch (XmlPullParserException e) {
			Log.d(TAG, "getBankList: e=" + e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			Log.d(TAG, "getBankList: e=" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "getBankList: e=" + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Log.d(TAG, "getBankList: e=" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same envelope handling as getAllFoodCategory, applied to GetAllPositionCategory. Anything
	 * but ErrorCode "1" yields an empty list.
	 */
	public static List<PositionCategory> getAllPositionCategory() {

		List<PositionCategory> result = new ArrayList<PositionCategory>();
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod("GetAllPositionCategory");
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				String resultJson = response.getString("result");
				JSONObject jsonObject = new JSONObject(resultJson);
				String errorCode = jsonObject.getString("ErrorCode");
				String description = jsonObject.getString("Description");
				String Result = jsonObject.getString("Result");
				if (errorCode.equals("1")) {
					JSONArray jsonResult = new JSONArray(Result);
					PositionCategory tmpCmd;
					for (int i = 0; i < jsonResult.length(); i++) {
						result.add(new PositionCategory(jsonResult.getJSONObject(i).getString("id"), jsonResult.getJSONObject(i).getString("name")));
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Groups positions into lists keyed by positionCategoryId, the same way getAllFood groups
	 * foods. Rows with an empty category id are logged and left out. The timing log is sent on
	 * every path, after the try block.
	 */
	public static HashMap<String, List<Position>> getAllPosition() {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		HashMap<String, List<Position>> result = new HashMap<String, List<Position>>();
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod("GetAllPosition");
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				String resultJson = response.getString("result");
				JSONObject jsonObject = new JSONObject(resultJson);
				String errorCode = jsonObject.getString("ErrorCode");
				String description = jsonObject.getString("Description");
				String Result = jsonObject.getString("Result");
				if (errorCode.equals("1")) {
					JSONArray jsonResult = new JSONArray(Result);
					Position tmpCmd;
					List<Position> tmpListPosition;
					for (int i = 0; i < jsonResult.length(); i++) {
						String positionCategoryID = jsonResult.getJSONObject(i).getString("positionCategoryId");
						// Both length() >= 1 and !isEmpty() test the same thing; together they
						// only exclude the empty string.
						if (positionCategoryID != null && positionCategoryID.length() >= 1 && !positionCategoryID.isEmpty()) {
							if (!result.containsKey(positionCategoryID)) {
								result.put(positionCategoryID, new ArrayList<Position>());
							}
							tmpListPosition = result.get(positionCategoryID);
							// Every field is read with getString or getInt. A row missing any of
							// these keys throws, which ends the whole loop and returns the
							// categories collected so far.
							tmpCmd = new Position(jsonResult.getJSONObject(i).getString("id"), jsonResult.getJSONObject(i).getString("name"),
									jsonResult.getJSONObject(i).getString("status"), PositionModel.getPositionCategory(positionCategoryID),
									jsonResult.getJSONObject(i).getInt("SFC_CPN_ID"), jsonResult.getJSONObject(i).getString("SFC_CPN_Name"),
									jsonResult.getJSONObject(i).getInt("SFC_SRE_ID"), jsonResult.getJSONObject(i).getInt("DepositCost"),
									jsonResult.getJSONObject(i).getString("SEF_Desc"), jsonResult.getJSONObject(i).getInt("LSC_LinkedID")
							);
							tmpListPosition.add(tmpCmd);
						} else {
							Log.d(TAG, "getAllPosition: category id null");
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Timestamp ts1 = new Timestamp(System.currentTimeMillis());
		Date response1 = new Date(ts1.getTime());
		String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
		String removeResponse = response1.getHours() + ":" + response1.getMinutes() + ":" + response1.getSeconds();
		saveLogFromApp("GetAllPosition [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response1));
		return result;
	}

	/**
	 * Returns the raw result text of GetPositionStatus, with no envelope parsing. A successful
	 * answer returns straight away, so the timing log below is sent only when no answer arrived or
	 * an exception occurred, and in those cases "-" is returned.
	 */
	public static String getPositionStatus(String id) {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod("GetPositionStatus", "positionId", id);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				return response.getString("result");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ts = new Timestamp(System.currentTimeMillis());
		Date response1 = new Date(ts.getTime());
		saveLogFromApp("GetPositionStatus", getResponseTime(send, response1));
		return "-";

	}

	/**
	 * Builds {positionId, order[], customerCount} from the in-memory order and hands it to the
	 * JSON overload. The logged time covers only building the JSON, because it is taken before the
	 * server is called. Returns null if building the JSON throws or if the overload returns null.
	 */
	public static BigDecimal calculateFactorAmount(List<OrderHolderModel> order, Boolean isAdd, String positionId, Integer customerCount) {

		JSONObject orderJson = new JSONObject();

		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		try {
			orderJson.put("positionId", positionId);


			JSONArray orderObjArray = new JSONArray();

			JSONObject orderObj;
			for (OrderHolderModel food : order) {
				orderObj = new JSONObject();
				orderObj.put("foodId", food.getFood().getId());
				orderObj.put("count", food.getCount());
				orderObj.put("description", food.getDescription());
				Log.d(TAG, "calculateFactorAmount: desc" + food.getDescription());
				if (food.getFood().DiscountKind == -1) {
					// a DiscountKind of -1 is sent as 1
					orderObj.put("DiscountKind", 1);
				} else {
					orderObj.put("DiscountKind", food.getFood().DiscountKind);
				}
				// DiscountValue is copied as-is. Only DiscountKind is adjusted, through the -1
				// mapping above.
				orderObj.put("DiscountValue", food.getFood().DiscountValue);
				orderObj.put("commentsId", food.getPricedCommentJArray());
				Log.d(TAG, "calculateFactorAmount: commentsId=" + food.getPricedCommentJArray());
				// JSONObject.NULL is used because putting a plain null removes the key. This way
				// ItemId is always present and is JSON null for new items.
				orderObj.put("ItemId", food.getItemId() == null ? JSONObject.NULL : food.getItemId());
				orderObjArray.put(orderObj);
			}
			orderJson.put("order", orderObjArray);
			orderJson.put("customerCount", customerCount);

			Timestamp ts1 = new Timestamp(System.currentTimeMillis());
			Date response = new Date(ts1.getTime());
			String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
			String removeResponse = response.getHours() + ":" + response.getMinutes() + ":" + response.getSeconds();
			saveLogFromApp("calculateFactorAmount [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response));

			return calculateFactorAmount(orderJson, isAdd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Adds the global userId, SRE_ID, addItemType and isCommentCostEnable to the request. The
	 * answer's result is plain decimal text, parsed into a BigDecimal. Returns null when no answer
	 * arrives, when result is null, or when the text is not a valid number.
	 */
	public static BigDecimal calculateFactorAmount(JSONObject order, Boolean isAdd) {

		System.out.println("SRE_ID-->" + SRE_ID);
		Log.d(TAG, "calculateFactorAmount: userId =" + getUserId());
		Log.d(TAG, "calculateFactorAmount: sreId =" + SRE_ID);
		Log.d(TAG, "calculateFactorAmount: order =" + order.toString());
		Log.d(TAG, "calculateFactorAmount: isAdd =" + isAdd);
		Log.d(TAG, "calculateFactorAmount: addItemType =" + addItemType);
		Log.d(TAG, "calculateFactorAmount: costCommentEnabled =" + isCommentCostEnable);
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod(
					"CalculateFactorAmount", "userId", getUserId(), "sreId", SRE_ID, "order", order.toString(), "isAdd", isAdd, "addItemType", addItemType, "costCommentEnabled", isCommentCostEnable
			);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				String result = response.getString("result");
				if (result != null) {
					return new BigDecimal(result);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Produces the same item objects as the loop in the list overload of calculateFactorAmount,
	 * with the same DiscountKind -1 to 1 mapping, for persistOrder, getOrderSum, getOrderSumNew
	 * and fetchFactorAmount. If an item throws, the items already added are returned without the
	 * rest.
	 */
	public static JSONArray formatOrder(List<OrderHolderModel> order) {
		JSONArray orderObjArray = new JSONArray();
		JSONObject orderObj;
		try {
			for (OrderHolderModel food : order) {
				orderObj = new JSONObject();
				orderObj.put("foodId", food.getFood().getId());
				orderObj.put("count", food.getCount());
				orderObj.put("description", food.getDescription());
				orderObj.put("commentsId", food.getPricedCommentJArray());
				orderObj.put("ItemId", food.getItemId() == null ? JSONObject.NULL : food.getItemId());
				if (food.getFood().DiscountKind == -1) {
					// a DiscountKind of -1 is sent as 1
					orderObj.put("DiscountKind", 1);
				} else {
					orderObj.put("DiscountKind", food.getFood().DiscountKind);
				}
				orderObj.put("DiscountValue", food.getFood().DiscountValue);

				orderObjArray.put(orderObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return orderObjArray;
	}

	/**
	 * Public entry with no extra keys. submitOrder uses the private overload instead, to pre-fill
	 * customer and factor fields.
	 */
	public static String persistOrder(Position selectedPosition, List<OrderHolderModel> order, Integer personCount, Boolean isEditMode, BigDecimal orderAmount, String lastEditedTime) {
		return persistOrder(selectedPosition, order, personCount, isEditMode, orderAmount, lastEditedTime, new JSONObject());
	}

	/**
	 * The order must not be empty: order.get(0) runs before the try, so an empty list throws
	 * IndexOutOfBoundsException to the caller. orderJson may already hold keys from submitOrder,
	 * and positionId, order, customerCount and lastEditedTime are then added to it. A null return
	 * means the server accepted the order.
	 */
	private static String persistOrder(Position selectedPosition, List<OrderHolderModel> order, Integer personCount, Boolean isEditMode, BigDecimal orderAmount, String lastEditedTime, JSONObject orderJson) {
		Log.d(TAG, "persistOrder");
		Log.d(TAG, "persistOrder: sfiprice=" + order.get(0).getSfiPrice());
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		Log.d(TAG, "persistOrder: add item type=" + addItemType);
		Container response;
		try {
			orderJson.put("positionId", selectedPosition.getId());

			JSONArray orderObjArray = formatOrder(order);
			orderJson.put("order", orderObjArray);
			Log.d(TAG, "persistOrder: order=" + orderObjArray.toString());
			orderJson.put("customerCount", personCount);
			orderJson.put("lastEditedTime", lastEditedTime);
			// Both branches send identical arguments; isEditMode only picks EditOrder or
			// PersistNewOrder. A null orderAmount makes toPlainString throw, which ends in the
			// generic failure text.
			String responseId =
					isEditMode
							?
							SAFFRON_WEBSERVICE.invokeMethod("EditOrder", "jsonOrder", orderJson.toString(), "userId", getUserId(), "sreId", SRE_ID, "uniqueId", getUniqueId(), "totalAmount", orderAmount.toPlainString(), "addItemType", addItemType, "costCommentEnabled", isCommentCostEnable) :
							SAFFRON_WEBSERVICE.invokeMethod("PersistNewOrder", "jsonOrder", orderJson.toString(), "userId", getUserId(), "sreId", SRE_ID, "uniqueId", getUniqueId(), "totalAmount", orderAmount.toPlainString(), "addItemType", addItemType, "costCommentEnabled", isCommentCostEnable);

			response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				JSONObject result = new JSONObject(response.getString("result"));
				String errorCode = result.getString("ErrorCode");
				String description = result.getString("Description");

				Log.d(TAG, "persistOrder: result=" + result.toString());

				Timestamp ts1 = new Timestamp(System.currentTimeMillis());
				Date response1 = new Date(ts1.getTime());
				String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
				String removeResponse = response1.getHours() + ":" + response1.getMinutes() + ":" + response1.getSeconds();
				saveLogFromApp("persistOrder [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response1));

				if (errorCode.equals("1")) { //factor updated success

					return null;
				} else if (errorCode.equals("-6")) {
					return "UPDATE-FACTOR";
				} else if (errorCode.equals("-7")) { // the total differs from the server's
					return "UPDATE";
				} else {
					return description;
				}
			} else {
				Log.d(TAG, "persistOrder error: container null or 0");
				return "بروز خطا در ثبت سفارش";
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "persistOrder error: " + e.getMessage());
		}

		return "بروز خطا در ثبت سفارش";
	}

	/**
	 * Turns server order rows (FoodId, Count, Description, SfiPrice, optional ItemId,
	 * DiscountKind, DiscountValue) into OrderHolderModel objects. Description is split on the
	 * Arabic comma. Each piece found by getCommentByName becomes a priced comment, and the rest
	 * are joined back as free text. For example, "A،B،C" with B priced yields priced B and
	 * description "A،C". An exception stops the loop and returns the rows parsed so far.
	 */
	public static List<OrderHolderModel> parsOrder(JSONArray orderJson) {
		List<OrderHolderModel> order = new ArrayList<OrderHolderModel>();
		try {
			for (int i = 0; i < orderJson.length(); i++) {
				OrderHolderModel orderHolderModel = new OrderHolderModel(FoodModel.getFood(orderJson.getJSONObject(i).getString("FoodId")), orderJson.getJSONObject(i).getInt("Count"));
				String description = orderJson.getJSONObject(i).getString("Description");
				String sfiPrice = orderJson.getJSONObject(i).getString("SfiPrice");
				Log.d(TAG, "parsOrder: sfiprice=" + sfiPrice);
				String[] commentAll = description.split("،");
				String nonPricedComments = "";
				String[] comments = commentAll;
				int commentCount = commentAll.length;

				for (int j = 0; j < commentCount; ++j) {
					String comment = comments[j];
					// Blank pieces are dropped. Kept pieces are added untrimmed, so spaces around
					// the separators survive in the rebuilt description.
					if (!comment.trim().equals("")) { //is not empty
						CommentModel commentModel = getCommentByName(comment);
						if (commentModel != null) { //is priced
							orderHolderModel.setPricedComment(commentModel);
						} else {
							nonPricedComments += ("،" + comment);
						}
					}
				}
				// Every kept piece was prefixed with a separator, so the first character is always
				// the leading separator and is cut off here.
				if (!nonPricedComments.equals("")) {
					nonPricedComments = nonPricedComments.substring(1);
				}
				orderHolderModel.setDescription(nonPricedComments);

				if (orderJson.getJSONObject(i).has("ItemId"))
					orderHolderModel.setItemId(orderJson.getJSONObject(i).getInt("ItemId"));

				// DiscountKind and DiscountValue are assigned directly on the Food returned by
				// getFood, overwriting whatever values that object held before.
				orderHolderModel.getFood().DiscountKind = orderJson.getJSONObject(i).getInt("DiscountKind");

				orderHolderModel.getFood().DiscountValue = orderJson.getJSONObject(i).getDouble("DiscountValue");

				orderHolderModel.setSfiPrice(new BigDecimal(sfiPrice));
				order.add(orderHolderModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}


	/**
	 * Fetches the order with settle 1 and unwraps Result, then its Order array. The rows go
	 * through parsOrder and formatOrder, so the server's field names become the request format
	 * before calculateFactorAmount runs. Returns null when getOrder returns null or any JSON step
	 * fails.
	 */
	public static BigDecimal getOrderSumNew(String deskId, Boolean isAdd) {
		BigDecimal result = null;
		JSONObject order;
		try {
			String orderJsonStr = getOrder(deskId, 1);
			if (orderJsonStr == null) {
				return null;
			}
			try {
				order = new JSONObject(orderJsonStr);
				JSONObject orderJson = new JSONObject(order.getString("Result"));
				JSONArray orderArray = (JSONArray) orderJson.getJSONArray("Order");
				Log.d(TAG, "getOrderSum: res=" + orderJsonStr);
				Log.d(TAG, "getOrderSum: order array=" + orderArray.toString());
				JSONObject calculationJson = new JSONObject();
				calculationJson.put("positionId", deskId);
				calculationJson.put("order", formatOrder(parsOrder(orderArray)));
				calculationJson.put("customerCount", orderJson.getInt("CustomerCount"));
				Log.d(TAG, "getOrderSumNew: sum=" + BigDecimal.ZERO);
				result = calculateFactorAmount(calculationJson, isAdd);
			} catch (JSONException e) {
				Log.d(TAG, "getOrderSum: error=" + e.getMessage());
				e.printStackTrace();
			}
		} catch (CustomException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Structured version of getOrderSumNew. A fetchOrder code other than 1, including -2, is
	 * passed on unchanged. Parse mismatches and a null amount give -1. Success returns 0 with the
	 * amount, CustomerDebt (default "0") and ServiceValueIsPendingToFinalCalculation (default
	 * false).
	 */
	public static WebServiceResult<AmountOfValuesToPay> getOrderSum(String deskId, boolean isAdd) {
		WaitMethodClassResult orderResult = fetchOrder(deskId, 1);
		if (orderResult.errorCode != 1) {
			return new WebServiceResult<AmountOfValuesToPay>(orderResult.errorCode, orderResult.description, null);
		}
		try {
			JSONObject orderJson = new JSONObject(orderResult.result);
			Log.d(TAG, "getOrderSum: result=" + orderJson.toString());
			WebServiceResult<List<OrderHolderModel>> order = parseOrder(orderJson.getJSONArray("Order"));
			if (order.gotErrors()) {
				return new WebServiceResult<AmountOfValuesToPay>(order.getErrorCode(), order.getErrorDescription(), null);
			}
			JSONObject calculationJson = new JSONObject();
			calculationJson.put("positionId", deskId);
			calculationJson.put("order", formatOrder(order.getResult()));
			calculationJson.put("customerCount", orderJson.getInt("CustomerCount"));
			BigDecimal factorValue = calculateFactorAmount(calculationJson, isAdd);
			if (factorValue == null) {
				return new WebServiceResult<AmountOfValuesToPay>(-1, "خطا در محاسبه مبلغ فاکتور", null);
			}
			return new WebServiceResult<AmountOfValuesToPay>(0, null, new AmountOfValuesToPay(factorValue,
					new BigDecimal(orderJson.optString("CustomerDebt", "0")), orderJson.optBoolean("ServiceValueIsPendingToFinalCalculation")));
		} catch (Exception e) {
			Log.d(TAG, "getOrderSum: json error=" + e.getMessage());
			e.printStackTrace();
			return new WebServiceResult<AmountOfValuesToPay>(-1, "خطا در خواندن سفارش: " + e.getMessage(), null);
		}
	}

	/**
	 * Reads the result as plain integer text. If no answer arrives or parsing fails, addItemType
	 * keeps its previous value, which may be null.
	 */
	public static void updateAddItemType() {
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod(
					"GetAddItemType", "userId", getUserId()
			);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				addItemType = Integer.valueOf(response.getString("result"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear search comparing trimmed texts; the first match wins. Returns null when nothing
	 * matches, and also for every name when getPricedComments has not filled the list yet.
	 */
	public static CommentModel getCommentByName(String comment) {
		for (CommentModel c : commentModelList) {
			if (c.getComment().trim().equals(comment.trim())) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Replaces the shared list before the call, starting it with an entry of id -1 and price 0, so
	 * that entry is always at index 0. If the call fails, the list holds only that entry and
	 * isCommentCostEnable keeps its old value. Prices are read with getInt.
	 */
	public static List<CommentModel> getPricedComments() {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		commentModelList = new ArrayList<>();
		commentModelList.add(new CommentModel(-1, "انتخاب کنید", new BigDecimal(0)));
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod("GetCostComments");
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				String resultStr = response.getString("result");
				JSONObject jsonObject = new JSONObject(resultStr);
				isCommentCostEnable = jsonObject.getBoolean("IsCostEnable");
				// The inner catch means a broken Comments array still keeps IsCostEnable and the
				// comments parsed before the error, and the timing log is still sent.
				try {
					JSONArray result = jsonObject.getJSONArray("Comments");

					for (int i = 0; i < result.length(); i++) {
						commentModelList.add(new CommentModel(
								result.getJSONObject(i).getInt("Id"),
								result.getJSONObject(i).getString("Comment"),
								new BigDecimal(result.getJSONObject(i).getInt("Price"))));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ts = new Timestamp(System.currentTimeMillis());
				Date response1 = new Date(ts.getTime());
				saveLogFromApp("GetCostComments", getResponseTime(send, response1));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commentModelList;
	}

	/**
	 * Sends sreTypeId as the settle argument. On ErrorCode "1", returns the whole envelope as JSON
	 * text, so callers parse Result themselves. A negative code shows its Description in a Toast
	 * and returns null. Codes 0 and above other than 1 return null without a message.
	 */
	public static String getOrder(String deskId, int sreTypeId) throws CustomException {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod("GetOrder", "deskId", deskId, "settle", sreTypeId);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				String resultStr = response.getString("result");
				JSONObject jsonObject = new JSONObject(resultStr);
				String errorCode = jsonObject.getString("ErrorCode");
				String description = jsonObject.getString("Description");
				String result = jsonObject.getString("Result");

				Timestamp ts1 = new Timestamp(System.currentTimeMillis());
				Date response1 = new Date(ts1.getTime());
				String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
				String removeResponse = response1.getHours() + ":" + response1.getMinutes() + ":" + response1.getSeconds();
				saveLogFromApp("GetOrder [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response1));
				Log.d(TAG, "getOrder: r=" + jsonObject);
				if (errorCode.equals("1")) {
					return jsonObject.toString();
				} else if (Integer.parseInt(errorCode) < 0) {
					Log.d(TAG, "getOrder: error code" + errorCode);
					Toast.makeText(MainApplication.gContext, jsonObject.getString("Description"), Toast.LENGTH_SHORT).show();
					return null;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fetches with settle 0 and returns the code, Description and Result text as the server sent
	 * them.
	 */
	public static WaitMethodClassResult getOrder(String deskId) {
		return fetchOrder(deskId, 0);
	}

	// like getOrder(String, int), but hands the error code and description on to the caller
	private static WaitMethodClassResult fetchOrder(String deskId, int sreTypeId) {
		// ErrorCode is read as an int here, so 1 still means success; getOrderSum checks for
		// exactly that. A missing answer, malformed JSON or a missing key all end in -2 with
		// NETWORK_ERROR.
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod("GetOrder", "deskId", deskId, "settle", sreTypeId);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				JSONObject jsonObject = new JSONObject(response.getString("result"));
				Log.d(TAG, "fetchOrder: r=" + jsonObject);
				return new WaitMethodClassResult(jsonObject.getInt("ErrorCode"), jsonObject.getString("Description"), jsonObject.getString("Result"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new WaitMethodClassResult(-2, NETWORK_ERROR, null);
	}

	/**
	 * Starts from a new LoginModel and uses a 10000L timeout. On ErrorCode "1", Result is an
	 * object whose users field is JSON text holding an array of {UserName}. The global
	 * currencySymbol is also overwritten here.
	 */
	public static LoginModel getAllUser() {

		loginModel = new LoginModel();
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		List<String> allUser = new ArrayList<String>();
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod("GetAllUser");
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, 10000L);
			if (response != null && response.getCount() > 0) {
				JSONObject result = new JSONObject(response.getString("result"));
				Log.d(TAG, "getAllUser: res=" + result);
				String errorCode = result.getString("ErrorCode");
				String description = result.getString("Description");
				String Result = result.getString("Result");
				JSONArray jsonResult;
				if (errorCode.equals("1")) {
					result = new JSONObject(Result);
					loginModel.version = result.getString("version");
					loginModel.isSaffron = result.getBoolean("isSaffron");
					currencySymbol = result.getString("currencySymbol");
					jsonResult = new JSONArray(result.getString("users"));
					for (int i = 0; i < jsonResult.length(); i++) {
						allUser.add(jsonResult.getJSONObject(i).getString("UserName"));
					}
					ts = new Timestamp(System.currentTimeMillis());
					Date response1 = new Date(ts.getTime());
					String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
					String removeResponse = response1.getHours() + ":" + response1.getMinutes() + ":" + response1.getSeconds();
					saveLogFromApp("GetAllUser [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response1));
				}
			}

			// Reached whenever no exception occurs, so a missing answer or a non-1 code still sets
			// allUser to an empty list. After an exception, allUser is whatever the new LoginModel
			// started with.
			loginModel.allUser = allUser;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginModel;
	}

	public static String getUniqueId() {
		return uniqueId;
	}

	public static void setUniqueId(String uniqueId) {
		DataCenter.uniqueId = uniqueId;
	}

	/**
	 * Stores uniqueId before the request, so the value changes even when login fails. A null
	 * return means the server accepted the credentials and validateMe passed. Any other text is a
	 * message to show: the server's Description, validateMe's text, or the connection text when no
	 * answer arrives or parsing fails.
	 */
	public static String authenticateUser(String username, String password,
										  String uniqueId) {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		setUniqueId(uniqueId);
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod(
					"AuthenticateUser", "userName", username, "password",
					password, "uniqueId", uniqueId, "pdaVersion", getVersion()
			);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId,30000L);
			if (response != null && response.getCount() > 0) {
				JSONObject result = new JSONObject(response.getString("result"));
				String errorCode = result.getString("ErrorCode");
				String description = result.getString("Description");
				String Result = result.getString("Result");

				Timestamp ts1 = new Timestamp(System.currentTimeMillis());
				Date response1 = new Date(ts1.getTime());
				String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
				String removeResponse = response1.getHours() + ":" + response1.getMinutes() + ":" + response1.getSeconds();
				saveLogFromApp("AuthenticateUser [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response1));

				if (errorCode.equals("1")) {

					// Result must be integer text; otherwise Integer.valueOf throws and the
					// connection text is returned. The user id is stored even when it is negative.
					setUserId(Integer.valueOf(Result));
					// compareTo(0) >= 0 means userId >= 0. Only then is the description replaced
					// by validateMe's result, which is null after a passed validation.
					if (getUserId().compareTo(0) >= 0) {

						description = DataCenter.validateMe();
					}
				}

				return description;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
	}

	/**
	 * Always returns true and ignores both arguments.
	 */
	public static boolean canUserOrder1(int sreId, int requestCount) {
		return true;
	}

	/**
	 * Parses accwicaId and positionId into ints before sending; non-numeric text throws and lands
	 * in the -2 result. The result text becomes a Boolean that is true only for "true" (ignoring
	 * case), so any other text gives false with code 0.
	 */
	public static WebServiceResult<Boolean> canUserOrder(String positionId, int requestCount, String accwicaId) {

		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod(
					"CanSellNegetiveFood", "cmdid", Integer.valueOf(accwicaId), "positionid", Integer.valueOf(positionId), "userId", getUserId(), "requestCount", requestCount
			);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				return new WebServiceResult<Boolean>(0, null, new Boolean(response.getString("result")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new WebServiceResult<Boolean>(-2, NETWORK_ERROR, false);

	}

	/**
	 * Sends SaveLinkDesks a one-element array, [{RefId, LinkedId}], and returns the server's
	 * Description, whether the link succeeded or failed. Only a missing answer or an exception
	 * gives the connection text.
	 */
	public static String link2Position(String refId, String linkedId) {

		try {
			JSONObject linkedJson = new JSONObject();
			linkedJson.put("RefId", refId);
			linkedJson.put("LinkedId", linkedId);

			JSONArray linkedDesks = new JSONArray();
			linkedDesks.put(linkedJson);

			String responseId = SAFFRON_WEBSERVICE.invokeMethod(
					"SaveLinkDesks", "jsonLinkDesks", linkedDesks.toString()
			);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				return new JSONObject(response.getString("result")).getString("Description");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";

	}

	/**
	 * deskId must be integer text. The server's Description is returned on any ErrorCode, so
	 * callers read the outcome from the text.
	 */
	public static String deleteOrder(String deskId) {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod(
					"DeleteOrder", "deskId", Integer.valueOf(deskId), "uniqueId", getUniqueId()
			);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				JSONObject result = new JSONObject(response.getString("result"));
				Timestamp ts1 = new Timestamp(System.currentTimeMillis());
				Date response1 = new Date(ts1.getTime());
				String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
				String removeResponse = response1.getHours() + ":" + response1.getMinutes() + ":" + response1.getSeconds();
				saveLogFromApp("DeleteOrder [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response1));
				return result.getString("Description");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
	}

	/**
	 * Returns the unparsed Result field of GetPersonListInFactorAssignment. On failure it returns
	 * the connection text instead, which a caller can only tell apart from a Result by failing to
	 * parse it.
	 */
	public static String getPersons(String queryStr) {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		Log.d(TAG, "getPersons");
		Log.d(TAG, "getPersons=" + queryStr);
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod("GetPersonListInFactorAssignment", "queryStr", queryStr);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {

				JSONObject result = new JSONObject(response.getString("result"));
				Timestamp ts1 = new Timestamp(System.currentTimeMillis());
				Date response1 = new Date(ts1.getTime());
				String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
				String removeResponse = response1.getHours() + ":" + response1.getMinutes() + ":" + response1.getSeconds();
				saveLogFromApp("GetPersonListFactorAssignment [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response1));
				return result.getString("Result");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
	}

	/**
	 * Uses the same remote method name as calculateFactorAmount, but sends CPN_ID and the static
	 * position field instead of an order. Returns Result as text, so position must be set before
	 * calling.
	 */
	public static String getCalculateFactorAmount(int cpnId) {
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod(
					"CalculateFactorAmount", "CPN_ID", cpnId, "POSITION_ID", position
			);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				JSONObject result = new JSONObject(response.getString("result"));
				return result.getString("Result");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
	}

	/**
	 * Uses the device id stored at login as uniqueId.
	 */
	public static CFABySelectPersonModel CalculateFactorAmountBySelectPerson(String deskId, int cpnId) {
		return CalculateFactorAmountBySelectPerson(deskId, cpnId, getUniqueId());
	}

	/**
	 * Returns the server's Description and ErrorCode strings together. When no answer arrives or
	 * parsing fails, both are empty strings.
	 */
	public static CFABySelectPersonModel CalculateFactorAmountBySelectPerson(String deskId, int cpnId, String androidId) {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		System.out.println("deskId " + deskId + " cpnId" + cpnId + " userId " + getUserId());
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod(
					"CalculateFactorAmountBySelectPerson", "deskId", deskId, "cpnId", cpnId, "userId", getUserId(), "uniqueId", androidId
			);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				JSONObject result = new JSONObject(response.getString("result"));
				Log.d(TAG, "CalculateFactorAmountBySelectPerson: res=" + result);
				Timestamp ts1 = new Timestamp(System.currentTimeMillis());
				Date response1 = new Date(ts1.getTime());
				String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
				String removeResponse = response1.getHours() + ":" + response1.getMinutes() + ":" + response1.getSeconds();
				saveLogFromApp("CalculateFactorAmoutBySelectPerson [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response1));
				return new CFABySelectPersonModel(result.getString("Description"), result.getString("ErrorCode"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new CFABySelectPersonModel("", "");
	}

	/**
	 * Returns the unparsed Result of GetDepositList for the given query and cpnId, or the
	 * connection text on failure.
	 */
	public static String getGetDepositList(String queryStr, String cpnId) {
		Log.d(TAG, "getGetDepositList: query str=" + queryStr + " cpn id= " + cpnId);
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod("GetDepositList", "queryStr", queryStr, "cpnId", cpnId);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				JSONObject result = new JSONObject(response.getString("result"));

				Timestamp ts1 = new Timestamp(System.currentTimeMillis());
				Date response1 = new Date(ts1.getTime());
				String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
				String removeResponse = response1.getHours() + ":" + response1.getMinutes() + ":" + response1.getSeconds();
				saveLogFromApp("GetDepositeList [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response1));
				Log.d(TAG, "getGetDepositList: " + result.getString("Result"));
				return result.getString("Result");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
	}

	/**
	 * Returns the whole envelope re-serialised as text. If Result is missing, the log line's
	 * getString throws, so the method returns its own fixed failure text, which differs from the
	 * connection text used elsewhere.
	 */
	public static String assignReservationPersonToFactor(int sreId) {

		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod("AssignReservationPersonToFactor", "sreId", sreId);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				JSONObject result = new JSONObject(response.getString("result"));
				Log.d(TAG, "assignReservationPersonToFactor res: " + result.toString());
				Log.d(TAG, "assignReservationPersonToFactor: " + result.getString("Result"));
				return result.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "خطا در دریافت اطلاعات";
	}

	/**
	 * Maps ErrorCode 1 to 0 and uses Description as both the description and the result. Any other
	 * server code is passed on unchanged; no answer or an exception gives -2.
	 */
	public static WebServiceResult<String> unlinkAllLinked() {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod(
					"DeleteAllLinkedDesks", "userId", getUserId()
			);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {

				JSONObject result = new JSONObject(response.getString("result"));

				Timestamp ts1 = new Timestamp(System.currentTimeMillis());
				Date response1 = new Date(ts1.getTime());
				String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
				String removeResponse = response1.getHours() + ":" + response1.getMinutes() + ":" + response1.getSeconds();
				saveLogFromApp("DeleteAllLinkedDesks [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response1));
				int errorCode = result.getInt("ErrorCode");
				return new WebServiceResult<String>(errorCode == 1 ? 0 : errorCode, result.getString("Description"), result.getString("Description"));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new WebServiceResult<String>(-2, NETWORK_ERROR, NETWORK_ERROR);
	}

	/**
	 * Returns the CashBoxPrint envelope as JSON text for the caller to inspect, or the connection
	 * text on failure.
	 */
	public static String cashBoxPrint(String positionId) {
		Log.d(TAG, "cashBoxPrint: positionId=" + positionId + " " + getUserId() + " " + getUniqueId());
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod(
					"CashBoxPrint", "positionId", positionId, "userId", getUserId(), "uniqueId", getUniqueId()
			);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				JSONObject result = new JSONObject(response.getString("result"));
				return result.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
	}

	/**
	 * Removes links by refId and returns the server's Description, whatever the outcome.
	 */
	public static String unlinkLinked(String refId) {
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod(
					"DeleteLinkedDesksByRefId", "refId", refId
			);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				return new JSONObject(response.getString("result")).getString("Description");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
	}

	/**
	 * The Boolean result is true only for ErrorCode 1, which is also reported as code 0. Other
	 * server codes keep their value, and a failed exchange gives -2 with false.
	 */
	public static WebServiceResult<Boolean> relocation(String originalDeskId, String destinationDeskId) {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod(
					"SaveChangeDesk", "originalId", originalDeskId, "changeId", destinationDeskId, "userId", getUserId(), "uniqueId", getUniqueId()
			);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				JSONObject result = new JSONObject(response.getString("result"));
				Timestamp ts1 = new Timestamp(System.currentTimeMillis());
				Date response1 = new Date(ts1.getTime());
				String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
				String removeResponse = response1.getHours() + ":" + response1.getMinutes() + ":" + response1.getSeconds();
				saveLogFromApp("SaveChangeDesk [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response1));
				int errorCode = result.getInt("ErrorCode");
				return new WebServiceResult<Boolean>(errorCode == 1 ? 0 : errorCode, result.getString("Description"), errorCode == 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new WebServiceResult<Boolean>(-2, NETWORK_ERROR, false);
	}

	/**
	 * Same mapping as relocation, but a failed exchange gives a null result instead of false.
	 * deskId must be integer text, or the parse throws and the -2 result is returned.
	 */
	public static WebServiceResult<Boolean> settlement(String deskId, Integer paymentTypeId) {
		Log.d(TAG, "settlement: typeId=" + paymentTypeId);
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod(
					"SettlementOrder", "deskId", Integer.valueOf(deskId), "paymentTypeId", paymentTypeId, "userId", getUserId(), "uniqueId", getUniqueId()
			);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				JSONObject result = new JSONObject(response.getString("result"));
				Timestamp ts1 = new Timestamp(System.currentTimeMillis());
				Date response1 = new Date(ts1.getTime());
				String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
				String removeResponse = response1.getHours() + ":" + response1.getMinutes() + ":" + response1.getSeconds();
				saveLogFromApp("SettlementOrder [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response1));
				int errorCode = result.getInt("ErrorCode");
				return new WebServiceResult<Boolean>(errorCode == 1 ? 0 : errorCode, result.getString("Description"), errorCode == 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new WebServiceResult<Boolean>(-2, NETWORK_ERROR, null);
	}

	public static Boolean getAdditionalInfo() { // loads permissions and settlement types
		// Returns true only when the whole answer is parsed. The first five permission keys use
		// getBoolean, so a missing one throws before the remaining permissions, the flags and the
		// settlement types are set. The last three use optBoolean and default to false.
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod(
					"GetAdditionalInfoOfFactor", "userId", getUserId()
			);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				String resultStr = response.getString("result");
				Timestamp ts1 = new Timestamp(System.currentTimeMillis());
				Date response1 = new Date(ts1.getTime());
				String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
				String removeResponse = response1.getHours() + ":" + response1.getMinutes() + ":" + response1.getSeconds();
				saveLogFromApp("GetAdditionalInfoOfFactor [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response1));
				JSONObject jsonObject = new JSONObject(resultStr);
				JSONObject result = jsonObject.getJSONObject("Permission");
				Log.d(TAG, "getAdditionalInfo: res=" + result.toString());
				if (result != null) {
					PERMISSIONS.put("add", result.getBoolean("AddFactor"));
					PERMISSIONS.put("edit", result.getBoolean("EditFactor"));
					PERMISSIONS.put("delete", result.getBoolean("DeleteFactor"));
					PERMISSIONS.put("settlement", result.getBoolean("SettlementFactor"));
					PERMISSIONS.put("print", result.getBoolean("PrintCashBoxFactor"));
					PERMISSIONS.put("SettlementFactorInCash", result.optBoolean("SettlementFactorInCash"));
					PERMISSIONS.put("SettlementFactorByCardReader", result.optBoolean("SettlementFactorByCardReader"));
					PERMISSIONS.put("SaveEditedFactorWithoutPrint", result.optBoolean("SaveEditedFactorWithoutPrint"));
				}
				IsPeriodicDiscountEnabled = jsonObject.optInt("IsPeriodicDiscountEnabled");
				DISABLE_FINISHED_FOODS = jsonObject.optInt("DisableFinishedFoods");
				// SettlementTypes is read before the clear, so a missing array leaves the previous
				// settlement types in place rather than an empty map.
				JSONArray jsonArray = jsonObject.getJSONArray("SettlementTypes");
				SettlementType.clear();
				Log.d(TAG, "getAdditionalInfo: settle= " + jsonArray.toString());
				for (int i = 0; i < jsonArray.length(); i++) {

					SettlementType.put(jsonArray.getJSONObject(i).getString("TypeName"), jsonArray.getJSONObject(i).getInt("Id"));
				}
				// Runs only after all the above succeeded, and is the last step before returning
				// true.
				FoodModel.update(null, 0, "0");
				return true;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Uses a 10000L timeout. Result is an object whose factorD and sub fields are JSON array
	 * texts. Lines are built from CMD_Name, SFI_Count and SFI_TotalWithoutDiscount, and the header
	 * comes from the first sub row. Returns null on any failure, including an empty sub array,
	 * because getJSONObject(0) then throws.
	 */
	public static FactorModelExtended getSubFactor(String deskId) {
		Log.d(TAG, "getSubFactor: deskId=" + deskId);
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod(
					"GetSubPrintfactor", "deskId", deskId
			);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, 10000L);
			if (response != null && response.getCount() > 0) {
				JSONObject result = new JSONObject(response.getString("result"));
				String resultStr = result.getString("Result");
				Log.d(TAG, "getSubFactor: result=" + result.toString());
				Log.d(TAG, "getSubFactor: Result=" + resultStr);
				result = new JSONObject(resultStr);

				JSONArray factorDArray = new JSONArray(result.getString("factorD"));
				JSONArray subArray = new JSONArray(result.getString("sub"));
				Log.d(TAG, "getSubFactor: factor D=" + factorDArray.toString());
				Log.d(TAG, "getSubFactor: Sub=" + subArray);
				List<FactorDetailModel> factorDetailModelList = new ArrayList<FactorDetailModel>();
				for (int i = 0; i < factorDArray.length(); i++) {
					factorDetailModelList.add(
							new FactorDetailModel
									(
											factorDArray.getJSONObject(i).getString("CMD_Name")
											, factorDArray.getJSONObject(i).getInt("SFI_Count")
											, factorDArray.getJSONObject(i).getInt("SFI_TotalWithoutDiscount")));
				}
				Timestamp ts1 = new Timestamp(System.currentTimeMillis());
				Date response1 = new Date(ts1.getTime());
				String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
				String removeResponse = response1.getHours() + ":" + response1.getMinutes() + ":" + response1.getSeconds();
				saveLogFromApp("GetSubPrintfactor [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response1));

				int sfcNo = subArray.getJSONObject(0).getInt("SFC_NO");
				String sfcDate = subArray.getJSONObject(0).getString("SFC_Date");
				String sfcTime = subArray.getJSONObject(0).getString("SFC_Time");
				int service = subArray.getJSONObject(0).getInt("Service");
				// Discount, Tax, SubAddMoney and TaxPercent are read as text into BigDecimal, so
				// their decimals are kept exactly. FactorCannotBeSettled is optional and defaults
				// to false.
				BigDecimal discount = new BigDecimal(subArray.getJSONObject(0).getString("Discount"));
				BigDecimal tax = new BigDecimal(subArray.getJSONObject(0).getString("Tax"));
				BigDecimal subAddMoney = new BigDecimal(subArray.getJSONObject(0).getString("SubAddMoney"));
				long sumItem = subArray.getJSONObject(0).getLong("sumItem");
				BigDecimal taxPercent = new BigDecimal(subArray.getJSONObject(0).getString("TaxPercent"));
				long sfcTotal = subArray.getJSONObject(0).getLong("SFC_TOTAL");
				String userName = subArray.getJSONObject(0).getString("UserName");
				String companyName = subArray.getJSONObject(0).getString("CompanyName");
				boolean factorCannotBeSetteld = subArray.getJSONObject(0).optBoolean("FactorCannotBeSettled");
				return new FactorModelExtended(sfcDate, sfcTime, service, discount, tax, subAddMoney,
						sumItem, taxPercent, sfcTotal, userName, companyName, factorDetailModelList
						, sfcNo, factorCannotBeSetteld);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs getAdditionalInfo first and ignores its boolean result. Validate answers with ErrorCode
	 * "1" give null, and other codes give Description; both return before forceLogoff. forceLogoff
	 * is reached only when no answer arrives (the message is null) or an exception occurs (the
	 * fixed message).
	 */
	public static String validateMe() {
		getAdditionalInfo();
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());

		String errorMessage = null;
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod("Validate", "userId", getUserId(), "uniqueId", getUniqueId(), "version", getVersion());
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				Timestamp ts1 = new Timestamp(System.currentTimeMillis());
				Date response1 = new Date(ts1.getTime());
				String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
				String removeResponse = response1.getHours() + ":" + response1.getMinutes() + ":" + response1.getSeconds();
				saveLogFromApp("Validate [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response1));
				JSONObject result = new JSONObject(response.getString("result"));
				String errorCode = result.getString("ErrorCode");
				String description = result.getString("Description");
				if (errorCode.equals("1")) {
					return null;
				} else {
					return description;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = "بروز خطا در اعتبار سنجی نرم افزار";

		}
		forceLogoff(errorMessage);
		return errorMessage;
	}

	/**
	 * Posts the call to the activity's handler instead of calling it directly, so
	 * activity.forceLogoff runs on that handler's thread. Does nothing when no activity is
	 * registered, and prints any exception from posting.
	 */
	private static void forceLogoff(final String text) {
		try {
			if (activity == null)
				return;
			activity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					activity.forceLogoff(text);
				}
			});
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Returns an empty string regardless of the argument.
	 */
	public static String getPointOrderResult(String adminOrderCategory){
		return "";
	};

	/**
	 * Filled only by getAdditionalInfo, under the keys add, edit, delete, settlement, print,
	 * SettlementFactorInCash, SettlementFactorByCardReader and SaveEditedFactorWithoutPrint.
	 * ConcurrentHashMap allows it to be read while another thread refills it.
	 */
	private static final ConcurrentHashMap<String, Boolean> PERMISSIONS = new ConcurrentHashMap<String, Boolean>();


	/**
	 * Returns false for any key getAdditionalInfo has not stored, so every permission is denied
	 * before login data arrives.
	 */
	public static Boolean hasPermission(String key) {
		if (PERMISSIONS.containsKey(key)) {
			return PERMISSIONS.get(key);
		} else {
			return false;
		}
	}

	/**
	 * Returns the Result text whatever the ErrorCode is, and returns an empty string when no
	 * answer arrives or parsing fails.
	 */
	public static String getLogo(String selectedPlace) {
		Log.d(TAG, "getLogo");
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod(
					"GetLogo", "input", selectedPlace
			);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				JSONObject result = new JSONObject(response.getString("result"));
				Log.d(TAG, "getLogo: result=" + result);
				String errorCode = result.getString("ErrorCode");
				String description = result.getString("Description");
				String res = result.getString("Result");
				Log.d(TAG, "getLogo: Result=" + res);
				Timestamp ts1 = new Timestamp(System.currentTimeMillis());
				Date response1 = new Date(ts1.getTime());
				String removeSend = send.getHours() + ":" + send.getMinutes() + ":" + send.getSeconds();
				String removeResponse = response1.getHours() + ":" + response1.getMinutes() + ":" + response1.getSeconds();
				saveLogFromApp("GetLogo [" + removeSend + "-" + removeResponse + "]", getResponseTime(send, response1));
				return res;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads the Android device id as the uniqueId and uses an empty string when the platform
	 * returns null.
	 */
	public static String authenticateUser(String username, String password) {
		String androidId = Settings.Secure.getString(MainApplication.gContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return authenticateUser(username, password, androidId == null ? "" : androidId);
	}

	public static String getApplicationName() {
		return MainApplication.gContext.getApplicationInfo().loadLabel(MainApplication.gContext.getPackageManager()).toString();
	}

	/**
	 * Converts the stored currency text, and returns UKNOWN when the conversion throws.
	 */
	public static GlobalUtils.CurrnecySymbol getCurrentCurrencySymbol() {
		try {
			return GlobalUtils.CurrnecySymbol.toCurrnecySymbol(currencySymbol);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return GlobalUtils.CurrnecySymbol.UKNOWN;
	}

	public static void increaseValidationFailedCounter() {
		failedValidationCounter++;
	}

	public static void resetValidationFailedCounter() {
		failedValidationCounter = 0;
	}

	public static int getFailedValidationCounter() {
		return failedValidationCounter;
	}

	/**
	 * When persian is true, this delegates to the one-argument version, which sends no persian
	 * flag. When false, it sends persian=false and returns the raw result, without a timing log.
	 * "-" means no answer.
	 */
	public static String getPositionStatus(String id, boolean persian) {
		if (persian) {
			return getPositionStatus(id);
		}
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod("GetPositionStatus", "positionId", id, "persian", false);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				return response.getString("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "-";
	}

	// calls a method whose answer is {ErrorCode, Description, Result}; ErrorCode 1 becomes 0 and Result is kept as text
	private static WebServiceResult<String> invokeForWebServiceResult(String methodName, Object... parameters) {
		// ErrorCode 1 becomes 0 with Result as text, or null when Result is JSON null. Any other
		// server code is returned unchanged with a null result. -2 with NETWORK_ERROR covers both
		// a missing answer and an envelope that fails to parse. The log label is the bare method
		// name, without clock times.
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date send = new Date(ts.getTime());
		try {
			String responseId = SAFFRON_WEBSERVICE.invokeMethod(methodName, parameters);
			Container response = SAFFRON_WEBSERVICE.getResponse(responseId, Timeout);
			if (response != null && response.getCount() > 0) {
				JSONObject result = new JSONObject(response.getString("result"));
				Log.d(TAG, methodName + ": result=" + result);
				saveLogFromApp(methodName, getResponseTime(send, new Date(System.currentTimeMillis())));
				int errorCode = result.getInt("ErrorCode");
				String description = result.getString("Description");
				if (errorCode == 1) {
					return new WebServiceResult<String>(0, description, result.isNull("Result") ? null : result.getString("Result"));
				}
				return new WebServiceResult<String>(errorCode, description, null);
			}
		} catch (Exception e) {
			Log.d(TAG, methodName + ": error=" + e.getMessage());
			e.printStackTrace();
		}
		return new WebServiceResult<String>(-2, NETWORK_ERROR, null);
	}

	/**
	 * Errors are passed on with their code and a null payload. A success with a null Result also
	 * keeps code 0 with a null payload. Otherwise Gson fills the given type from Result, and a
	 * Gson failure becomes -1 with the exception message.
	 */
	private static <T> WebServiceResult<T> fromJson(WebServiceResult<String> answer, Class<T> type) {
		if (answer.gotErrors() || answer.getResult() == null) {
			return new WebServiceResult<T>(answer.getErrorCode(), answer.getErrorDescription(), null);
		}
		try {
			return new WebServiceResult<T>(0, answer.getErrorDescription(), new Gson().fromJson(answer.getResult(), type));
		} catch (Exception e) {
			e.printStackTrace();
			return new WebServiceResult<T>(-1, "خطا در خواندن پاسخ سرور: " + e.getMessage(), null);
		}
	}

	/**
	 * Sends the installed versionCode and reads the answer's Result into a CompatiblitiyResult.
	 */
	public static WebServiceResult<CompatiblitiyResult> getVersionCompatibilityInformation() {
		return fromJson(invokeForWebServiceResult("GetVersionCompatibilityInformation", "version", getVersion()), CompatiblitiyResult.class);
	}

	/**
	 * parsOrder stops at the first row that throws and returns a shorter list, so a length
	 * mismatch signals that a row failed. For example, three rows with the second one broken give
	 * size 1, which differs from 3 and yields -1.
	 */
	public static WebServiceResult<List<OrderHolderModel>> parseOrder(JSONArray orderJson) {
		List<OrderHolderModel> order = parsOrder(orderJson);
		if (order.size() != orderJson.length()) {
			return new WebServiceResult<List<OrderHolderModel>>(-1, "خطا در خواندن اقلام سفارش", null);
		}
		return new WebServiceResult<List<OrderHolderModel>>(0, null, order);
	}

	/**
	 * Builds the same request as calculateFactorAmount, adds customerId, factorId and factorNo,
	 * and reads Result into InvoiceHeadings instead of a single amount. A failure while building
	 * the JSON returns -1 before anything is sent.
	 */
	public static WebServiceResult<InvoiceHeadings> fetchFactorAmount(List<OrderHolderModel> order, boolean isAdd, String positionId, Integer customerCount, int customerId, long factorId, long factorNo) {
		JSONObject orderJson = new JSONObject();
		try {
			orderJson.put("positionId", positionId);
			orderJson.put("order", formatOrder(order));
			orderJson.put("customerCount", customerCount);
			orderJson.put("customerId", customerId);
			orderJson.put("factorId", factorId);
			orderJson.put("factorNo", factorNo);
		} catch (JSONException e) {
			e.printStackTrace();
			return new WebServiceResult<InvoiceHeadings>(-1, e.getMessage(), null);
		}
		return fromJson(invokeForWebServiceResult("FetchFactorAmount", "userId", getUserId(), "sreId", SRE_ID, "order", orderJson.toString(), "isAdd", isAdd, "addItemType", addItemType, "costCommentEnabled", isCommentCostEnable), InvoiceHeadings.class);
	}

	/**
	 * Pre-fills customerId, factorId, factorNo and printInKitchen, then persistOrder adds
	 * positionId, order, customerCount and lastEditedTime to the same object. The return value
	 * follows persistOrder: null means accepted.
	 */
	public static String submitOrder(Position selectedPosition, int customerId, List<OrderHolderModel> order, Integer personCount, boolean isEditMode, BigDecimal orderAmount, String lastEditedTime, long factorId, long factorNo, boolean printInKitchen) {
		JSONObject orderJson = new JSONObject();
		try {
			orderJson.put("customerId", customerId);
			orderJson.put("factorId", factorId);
			orderJson.put("factorNo", factorNo);
			orderJson.put("printInKitchen", printInKitchen);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return persistOrder(selectedPosition, order, personCount, isEditMode, orderAmount, lastEditedTime, orderJson);
	}

	public static WebServiceResult<IsUserAllowedToSettleModel> isUserAllowedToSettleThisItem(Position position, Integer userId) {
		// Sends the position id as text under the name deskId, and reads the answer into
		// IsUserAllowedToSettleModel.
		return fromJson(invokeForWebServiceResult("IsUserAllowedToSettleThisItem", "deskId", "" + position.getId(), "userId", userId), IsUserAllowedToSettleModel.class);
	}

	/**
	 * True exactly when the exchange succeeded with ErrorCode 1; the Result content is ignored.
	 */
	public static Boolean freeUpTheTable(long factorId) {
		return !invokeForWebServiceResult("FreeUpTheTable", "factorId", factorId, "userId", getUserId(), "uniqueId", getUniqueId()).gotErrors();
	}

	// answers the log id, or -1 when it was not stored
	public static long InsertPosTransactionLog(long factorId, boolean isSuccessful, String detailsJson, long pspId) {
		// Result must be integer text. Long.parseLong runs outside any try, so non-numeric text
		// throws NumberFormatException to the caller.
		WebServiceResult<String> answer = invokeForWebServiceResult("InsertPosTransactionLog", "factorId", factorId, "isSuccessful", isSuccessful, "details", detailsJson, "pspId", pspId, "userId", getUserId(), "uniqueId", getUniqueId());
		if (answer.gotErrors() || answer.getResult() == null) {
			return -1;
		}
		return Long.parseLong(answer.getResult());
	}

	// answers 1 when settled, -11 when the invoice was settled before, -1 on failure
	public static long settlementWithPaymentDetails(String deskId, int paymentType, long cardReaderTransactionID, long factorID) {
		// deskId is parsed before invokeForWebServiceResult is entered, so non-numeric text throws
		// NumberFormatException to the caller. A failed exchange (-2) and every code other than
		// -11 collapse to -1.
		WebServiceResult<String> answer = invokeForWebServiceResult("SettlementWithPaymentDetails", "deskId", Integer.valueOf(deskId), "paymentTypeId", paymentType, "cardReaderTransactionId", cardReaderTransactionID, "factorId", factorID, "userId", getUserId(), "uniqueId", getUniqueId());
		if (!answer.gotErrors()) {
			return 1;
		}
		return answer.getErrorCode() == -11 ? -11 : -1;
	}

	public static WebServiceResult<AttendantInformation> changeAttendantPosition(AttendantInformation currentAttendant, int newPositionId, int previousPositionId) {
		// Moves the attendant from previousPositionId to newPositionId and returns the updated
		// AttendantInformation parsed from Result.
		return fromJson(invokeForWebServiceResult("ChangeAttendantPosition", "attendantId", currentAttendant.getAttendantId(), "newPositionId", newPositionId, "previousPositionId", previousPositionId, "userId", getUserId()), AttendantInformation.class);
	}

	public static WebServiceResult<AttendantInformation> fetchReservationPersonInformationAndSubmit(int customerId, int depositId, int positionId) {
		// depositId is sent under the name sreId.
		return fromJson(invokeForWebServiceResult("FetchReservationPersonInformationAndSubmit", "customerId", customerId, "sreId", depositId, "positionId", positionId, "userId", getUserId()), AttendantInformation.class);
	}

	public static WebServiceResult<AttendantInformation> getInfomrationOfPersonRelatedToThisDesk(Position position) {
		// Sends the position id as text and reads the person linked to that desk into
		// AttendantInformation.
		return fromJson(invokeForWebServiceResult("GetInfomrationOfPersonRelatedToThisDesk", "positionId", "" + position.getId()), AttendantInformation.class);
	}

	public static WebServiceResult<PersonSummary> queryPersonInformationByMobileNumber(String mobileNumber) {
		// Reads the Result for the given mobile number into a PersonSummary.
		return fromJson(invokeForWebServiceResult("QueryPersonInformationByMobileNumber", "mobileNumber", mobileNumber), PersonSummary.class);
	}

	public static WebServiceResult<Boolean> submitAttendantLeave(String positionId) {
		// The server code is passed on unchanged. The result is null on error; otherwise it is
		// true only when Result is "true" (ignoring case), so a null Result gives false.
		WebServiceResult<String> answer = invokeForWebServiceResult("SubmitAttendantLeave", "positionId", positionId, "userId", getUserId());
		return new WebServiceResult<Boolean>(answer.getErrorCode(), answer.getErrorDescription(), answer.gotErrors() ? null : Boolean.valueOf(answer.getResult()));
	}

	public static WebServiceResult<AttendantInformation> submitPresenceOfAttendant(SubmitAttendantModel attendant) {
		// removeNullValues is called on the caller's own object before Gson serialises it, so the
		// caller sees it changed after the call.
		attendant.removeNullValues();
		return fromJson(invokeForWebServiceResult("SubmitPresenceOfAttendant", "jsonAttendant", new Gson().toJson(attendant), "userId", getUserId()), AttendantInformation.class);
	}

	/**
	 * The body is empty. Calling it still forces class initialisation, and with it the static
	 * block's loadConfig.
	 */
	public static void init() {
	}

	/**
	 * Writes the text into savedText/server.txt under the app's files directory, creating the
	 * folder if needed and deleting any earlier file first, so each call replaces the previous
	 * content. getBytes uses the platform default charset.
	 */
	public static void saveTextToMemory(String dataInput) {
		File config = new File(MainApplication.gContext.getFilesDir().getPath() + "/savedText/");
		config.mkdirs();
		File file;
		Random generator = new Random();
		FileOutputStream out;
		file = new File(config, "server.txt");
		if (file.exists()) {
			file.delete();
		}
		try {
			out = new FileOutputStream(file);
			out.write(dataInput.getBytes());
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
