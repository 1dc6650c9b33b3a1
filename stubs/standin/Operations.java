// Stand-in for the accounting web service's operations, which are not served: one public method
// per SOAP operation (named exactly like it, taking the request's parameters by name and giving
// the text of <OpResult>, null for a void answer), working on the data of seed.json and the state
// that orders, links, moves, deletes and settlements leave.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Operations {

    static final String FREE = "آزاد";
    static final String OCCUPIED = "مشغول";
    static final String INVOICE_ISSUED = " و صورتحساب صادر شده";
    static final String MERGED = "ادغام شده است";
    static final String PAID = "تسویه شده";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final JsonObject seed;
    private final Map<String, Desk> desks = new LinkedHashMap<>();
    private final Map<Long, Invoice> invoices = new LinkedHashMap<>();
    private final Map<Long, PosLog> posLogs = new LinkedHashMap<>();
    private final List<Attendant> attendants = new ArrayList<>();
    private final List<String> readMessages = new ArrayList<>();
    private boolean isSaffron = true;
    private long lastFactorId = 1000;
    private long lastFactorNo = 0;
    private int lastItemId = 0;
    private long lastPosLogId = 0;
    private long lastAttendantId = 0;

    /** One table (position) with what stands on it. */
    static class Desk {
        String id;
        String name;
        String categoryId;
        Invoice invoice;
        String linkedTo;
        boolean printAtCashBox;
    }

    /** An order on a table, priced from the seed when it was stored. */
    static class Invoice {
        long factorId;
        long factorNo;
        int userId;
        int customerCount;
        String lastEditedTime;
        String date;
        String time;
        boolean costCommentEnabled;
        JsonObject deposit;
        int personId = -1;
        String personName = "";
        boolean printed;
        boolean settled;
        int paymentTypeId;
        long posLogId;
        List<Line> lines = new ArrayList<>();
    }

    /** A card payment's result as the terminal posted it. */
    static class PosLog {
        long id;
        long factorId;
        boolean successful;
        String details;
        long pspId;
        int userId;
        String uniqueId;
    }

    /** A guest recorded at a table: a subscriber (person), a former guest, a reservation's guest or anonymous. */
    static class Attendant {
        long id;
        int personId = -1;
        String name = "";
        String mobile = "";
        String code = "";
        boolean anonymous;
        String deskId;
        String entranceDate;
        String entranceTime;
        String leavingDate = "";
        String leavingTime = "";
        boolean present;
    }

    static class Line {
        int itemId;
        String foodId;
        int count;
        String description;
        List<Integer> commentIds = new ArrayList<>();
        int discountKind;
        double discountValue;
        long unitPrice;
    }

    /** Sums of an invoice as GetSubPrintfactor and CalculateFactorAmount give them. */
    static class Sums {
        long sumItem;
        long discount;
        long service;
        long tax;

        long total() {
            return sumItem - discount + service + tax;
        }
    }

    public Operations(InputStream seedStream) {
        seed = JsonParser.parseReader(new InputStreamReader(seedStream, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("positions")) {
            Desk desk = new Desk();
            desk.id = e.getAsJsonObject().get("id").getAsString();
            desk.name = e.getAsJsonObject().get("name").getAsString();
            desk.categoryId = e.getAsJsonObject().get("positionCategoryId").getAsString();
            desk.printAtCashBox = e.getAsJsonObject().has("printAtCashBox") && e.getAsJsonObject().get("printAtCashBox").getAsBoolean();
            desks.put(desk.id, desk);
        }
        for (JsonElement e : seed.getAsJsonArray("messages"))
            if (e.getAsJsonObject().get("IsRead").getAsBoolean())
                readMessages.add(e.getAsJsonObject().get("Id").getAsString());
    }

    void setSaffron(boolean isSaffron) {
        this.isSaffron = isSaffron;
    }

    /** Whether the seed names this PDA version (compatible or latest), for the update download. */
    boolean holdsPdaVersion(String version) {
        JsonObject versions = seed.getAsJsonObject("versions");
        return versions.get("latestPdaVersion").getAsString().equals(version)
                || versions.getAsJsonArray("compatiblePdaVersions").contains(new JsonPrimitive(version));
    }

    // ---- users, licence, settings ----

    public String GetAllUser(Map<String, String> p) {
        JsonArray users = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = new JsonObject();
            user.addProperty("UserName", e.getAsJsonObject().get("UserName").getAsString());
            users.add(user);
        }
        JsonObject result = new JsonObject();
        result.addProperty("version", seed.get("serverVersion").getAsString());
        result.addProperty("isSaffron", isSaffron);
        result.addProperty("currencySymbol", seed.get("currencySymbol").getAsString());
        result.add("users", users);
        return wrapper(1, "", result);
    }

    public String AuthenticateUser(Map<String, String> p) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("UserName").getAsString().equals(p.get("userName"))
                    && user.get("Password").getAsString().equals(p.get("password")))
                return wrapper(1, "", user.get("Id"));
        }
        return wrapper(-1, "نام کاربری یا کلمه عبور اشتباه است", JsonNull.INSTANCE);
    }

    /** The software licence check: this stand-in holds no licence, so it always refuses. */
    public String Validate(Map<String, String> p) {
        return wrapper(-1, "اعتبار سنجی نرم افزار انجام نشد: مجوز استفاده از نرم افزار روی این دستگاه صادر نشده است", JsonNull.INSTANCE);
    }

    public String GetAdditionalInfoOfFactor(Map<String, String> p) {
        JsonObject user = user(integer(p, "userId"));
        JsonObject result = new JsonObject();
        result.add("Permission", user.get("Permission"));
        result.add("SettlementTypes", seed.get("settlementTypes"));
        result.add("IsPeriodicDiscountEnabled", seed.get("isPeriodicDiscountEnabled"));
        result.add("DisableFinishedFoods", seed.get("disableFinishedFoods"));
        return gson.toJson(result);
    }

    public String GetAddItemType(Map<String, String> p) {
        user(integer(p, "userId"));
        return seed.get("addItemType").getAsString();
    }

    public String GetBankList(Map<String, String> p) {
        return gson.toJson(seed.get("banks"));
    }

    public String GetCostComments(Map<String, String> p) {
        JsonObject result = new JsonObject();
        result.add("IsCostEnable", seed.getAsJsonObject("costComments").get("enabled"));
        result.add("Comments", seed.getAsJsonObject("costComments").get("comments"));
        return gson.toJson(result);
    }

    /** Answers the logo (Base64 JPEG) unless the caller already holds the one whose MD5 it sends. */
    public String GetLogo(Map<String, String> p) throws Exception {
        String logo = seed.get("logo").getAsString();
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(logo.getBytes(StandardCharsets.UTF_8))));
        if (logo.isEmpty() || md5.equalsIgnoreCase(p.get("input")))
            return wrapper(1, "لوگو تغییر نکرده است", "");
        return wrapper(1, "", logo);
    }

    public String SaveLogFromApp(Map<String, String> p) {
        System.out.println("[stand-in] app log: " + p.get("methodName") + " " + p.get("startTime") + " ms");
        return null;
    }

    // ---- messages ----

    /** status 1: the count of unread messages; status 2: all messages. */
    public String GetMessages(Map<String, String> p) {
        JsonArray messages = new JsonArray();
        int unread = 0;
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject message = e.getAsJsonObject().deepCopy();
            boolean read = readMessages.contains(message.get("Id").getAsString());
            message.addProperty("IsRead", read);
            messages.add(message);
            if (!read)
                unread++;
        }
        if ("1".equals(p.get("status")))
            return String.valueOf(unread);
        if ("2".equals(p.get("status")))
            return gson.toJson(messages);
        throw new IllegalArgumentException("status must be 1 or 2");
    }

    public String SetAsReadMessage(Map<String, String> p) {
        if (!readMessages.contains(p.get("messageId")))
            readMessages.add(p.get("messageId"));
        return null;
    }

    // ---- menu ----

    public String GetAllFoodCategory(Map<String, String> p) {
        return wrapper(1, "", seed.get("foodCategories"));
    }

    /** Foods with their price and the stock left after every stored order; the periodic discount only when asked for. */
    public String GetAllFood(Map<String, String> p) {
        boolean periodDiscount = integer(p, "periodDiscount") != 0;
        JsonArray result = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("foods")) {
            JsonObject seedFood = e.getAsJsonObject();
            JsonObject food = new JsonObject();
            food.add("id", seedFood.get("id"));
            food.add("name", seedFood.get("name"));
            food.addProperty("CurrentAmount", seedFood.get("stock").getAsInt() - ordered(seedFood.get("id").getAsString(), null));
            food.add("foodCategoryId", seedFood.get("foodCategoryId"));
            food.add("Unit", seedFood.get("unit"));
            food.add("p1", seedFood.get("price"));
            food.addProperty("DiscountKind", periodDiscount ? seedFood.get("discountKind").getAsInt() : -1);
            food.addProperty("DiscountValue", periodDiscount ? seedFood.get("discountValue").getAsDouble() : 0);
            result.add(food);
        }
        return wrapper(1, "", result);
    }

    /** "true" when requestCount of the food fits the stock that other tables leave, or the seed allows negative stock. */
    public String CanSellNegetiveFood(Map<String, String> p) {
        JsonObject food = food(p.get("cmdid"));
        int left = food.get("stock").getAsInt() - ordered(p.get("cmdid"), p.get("positionid"));
        return String.valueOf(integer(p, "requestCount") <= left || seed.get("allowNegativeStock").getAsBoolean());
    }

    // ---- tables ----

    public String GetAllPositionCategory(Map<String, String> p) {
        return wrapper(1, "", seed.get("positionCategories"));
    }

    public String GetAllPosition(Map<String, String> p) {
        JsonArray result = new JsonArray();
        for (Desk desk : desks.values()) {
            JsonObject position = new JsonObject();
            position.addProperty("id", desk.id);
            position.addProperty("name", desk.name);
            position.addProperty("status", status(desk));
            position.addProperty("positionCategoryId", desk.categoryId);
            Invoice invoice = desk.invoice;
            position.addProperty("SFC_CPN_ID", invoice != null ? invoice.personId : -1);
            position.addProperty("SFC_CPN_Name", invoice != null ? invoice.personName : "");
            position.addProperty("SFC_SRE_ID", invoice != null && invoice.deposit != null ? invoice.deposit.get("SRE_ID").getAsInt() : 0);
            position.addProperty("DepositCost", invoice != null && invoice.deposit != null ? invoice.deposit.get("SRE_PreMoney").getAsInt() : 0);
            position.addProperty("SEF_Desc", invoice != null ? "فاکتور " + invoice.factorNo : "");
            position.addProperty("LSC_LinkedID", desk.linkedTo != null ? Integer.parseInt(desk.linkedTo) : 0);
            result.add(position);
        }
        return wrapper(1, "", result);
    }

    /** The Persian status text, or with persian=false the English status words as CSV. */
    public String GetPositionStatus(Map<String, String> p) {
        if ("false".equals(p.get("persian")))
            return englishStatus(desk(p.get("positionId")));
        return status(desk(p.get("positionId")));
    }

    /** Links LinkedId to RefId for each pair: the linked table shows as merged until unlinked. */
    public String SaveLinkDesks(Map<String, String> p) {
        JsonArray links = JsonParser.parseString(p.get("jsonLinkDesks")).getAsJsonArray();
        for (JsonElement e : links) {
            Desk ref = desk(e.getAsJsonObject().get("RefId").getAsString());
            Desk linked = desk(e.getAsJsonObject().get("LinkedId").getAsString());
            if (ref == linked || ref.linkedTo != null)
                return wrapper(-1, "میز " + ref.name + " قابل ادغام نیست", JsonNull.INSTANCE);
            if (linked.invoice != null)
                return wrapper(-1, "میز " + linked.name + " آزاد نیست", JsonNull.INSTANCE);
        }
        for (JsonElement e : links)
            desk(e.getAsJsonObject().get("LinkedId").getAsString()).linkedTo = e.getAsJsonObject().get("RefId").getAsString();
        return wrapper(1, "ادغام میزها انجام شد", JsonNull.INSTANCE);
    }

    /** Undoes the links of a table, whether it is the linked one or the one others are linked to. */
    public String DeleteLinkedDesksByRefId(Map<String, String> p) {
        Desk desk = desk(p.get("refId"));
        int count = 0;
        for (Desk d : desks.values()) {
            if (d == desk && d.linkedTo != null || desk.id.equals(d.linkedTo)) {
                d.linkedTo = null;
                count++;
            }
        }
        if (count == 0)
            return wrapper(-1, "میز " + desk.name + " ادغام نشده است", JsonNull.INSTANCE);
        return wrapper(1, "ادغام میز " + desk.name + " حذف شد", JsonNull.INSTANCE);
    }

    public String DeleteAllLinkedDesks(Map<String, String> p) {
        int count = 0;
        for (Desk d : desks.values()) {
            if (d.linkedTo != null) {
                d.linkedTo = null;
                count++;
            }
        }
        if (count == 0)
            return wrapper(-80181, "هیچ میز ادغام شده ای وجود ندارد", JsonNull.INSTANCE);
        return wrapper(1, count + " میز از ادغام خارج شد", JsonNull.INSTANCE);
    }

    /** Moves the order of originalId to changeId, which must be free. */
    public String SaveChangeDesk(Map<String, String> p) {
        Desk from = desk(p.get("originalId"));
        Desk to = desk(p.get("changeId"));
        if (from.invoice == null || from.invoice.settled)
            return wrapper(-1, "میز " + from.name + " سفارش باز ندارد", JsonNull.INSTANCE);
        if (to == from || to.invoice != null || to.linkedTo != null)
            return wrapper(-1, "میز " + to.name + " آزاد نیست", JsonNull.INSTANCE);
        to.invoice = from.invoice;
        from.invoice = null;
        return wrapper(1, "سفارش از میز " + from.name + " به میز " + to.name + " منتقل شد", JsonNull.INSTANCE);
    }

    // ---- orders ----

    public String PersistNewOrder(Map<String, String> p) {
        JsonObject order = JsonParser.parseString(p.get("jsonOrder")).getAsJsonObject();
        Desk desk = desk(get(order, "positionId").getAsString());
        if (desk.invoice != null || desk.linkedTo != null)
            return wrapper(-1, "میز " + desk.name + " آزاد نیست", JsonNull.INSTANCE);
        Invoice invoice = new Invoice();
        String error = fill(invoice, order, p, desk.id);
        if (error != null)
            return wrapper(-1, error, JsonNull.INSTANCE);
        if (priceChanged(invoice, p))
            return wrapper(-7, "مبلغ فاکتور تغییر کرده است", sums(invoice).total());
        invoice.factorId = ++lastFactorId;
        invoice.factorNo = ++lastFactorNo;
        invoice.userId = integer(p, "userId");
        invoice.date = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        invoice.time = new SimpleDateFormat("HH:mm").format(new Date());
        int sreId = integer(p, "sreId");
        if (sreId > 0) {
            if (depositUsed(sreId))
                return wrapper(-1, "رزرو انتخاب شده قبلا استفاده شده است", JsonNull.INSTANCE);
            invoice.deposit = deposit(sreId);
            if (invoice.deposit.has("SRE_CPN_ID")) {
                invoice.personId = invoice.deposit.get("SRE_CPN_ID").getAsInt();
                invoice.personName = person(invoice.personId).get("CPN_NAME").getAsString();
            }
        }
        setCustomer(invoice, order);
        desk.invoice = invoice;
        invoices.put(invoice.factorId, invoice);
        return wrapper(1, "سفارش ثبت شد", invoice.factorNo);
    }

    /** Replaces the lines of the table's order; an order edited since the caller read it gives -6. */
    public String EditOrder(Map<String, String> p) {
        JsonObject order = JsonParser.parseString(p.get("jsonOrder")).getAsJsonObject();
        Desk desk = desk(get(order, "positionId").getAsString());
        Invoice invoice = desk.invoice;
        if (invoice == null || invoice.settled)
            return wrapper(-1, "میز " + desk.name + " سفارش باز ندارد", JsonNull.INSTANCE);
        JsonElement lastEditedTime = get(order, "lastEditedTime");
        if (lastEditedTime == null || lastEditedTime.isJsonNull() || !invoice.lastEditedTime.equals(lastEditedTime.getAsString()))
            return wrapper(-6, "سفارش این میز در این فاصله ویرایش شده است", JsonNull.INSTANCE);
        Invoice edited = new Invoice();
        String error = fill(edited, order, p, desk.id);
        if (error != null)
            return wrapper(-1, error, JsonNull.INSTANCE);
        if (priceChanged(edited, p))
            return wrapper(-7, "مبلغ فاکتور تغییر کرده است", sums(edited).total());
        setCustomer(invoice, order);
        invoice.lines = edited.lines;
        invoice.customerCount = edited.customerCount;
        invoice.costCommentEnabled = edited.costCommentEnabled;
        invoice.lastEditedTime = edited.lastEditedTime;
        invoice.printed = false;
        return wrapper(1, "سفارش ویرایش شد", invoice.factorNo);
    }

    /** settle 1 (the amount to pay) of a table whose invoices are printed at the cash box gives -80159. */
    public String GetOrder(Map<String, String> p) {
        Desk desk = desk(p.get("deskId"));
        Invoice invoice = desk.invoice;
        if (invoice == null)
            return wrapper(-80166, "برای میز " + desk.name + " سفارشی ثبت نشده است", JsonNull.INSTANCE);
        if (integer(p, "settle") == 1 && desk.printAtCashBox)
            return wrapper(-80159, "فاکتور میز " + desk.name + " در صندوق چاپ می شود", JsonNull.INSTANCE);
        JsonArray lines = new JsonArray();
        for (Line line : invoice.lines) {
            JsonObject item = new JsonObject();
            item.addProperty("ItemId", line.itemId);
            item.addProperty("FoodId", line.foodId);
            item.addProperty("Count", line.count);
            item.addProperty("Description", description(line));
            item.addProperty("SfiPrice", line.unitPrice);
            item.addProperty("DiscountKind", line.discountKind);
            item.addProperty("DiscountValue", line.discountValue);
            lines.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("PositionId", Integer.parseInt(desk.id));
        result.addProperty("FctID", invoice.factorId);
        result.addProperty("FctNO", invoice.factorNo);
        result.addProperty("CustomerId", invoice.personId);
        result.addProperty("CustomerCount", invoice.customerCount);
        result.addProperty("LastEditedTime", invoice.lastEditedTime);
        result.add("Order", lines);
        result.add("CustomerDebt", invoice.personId > 0 && person(invoice.personId).has("Debt") ? person(invoice.personId).get("Debt") : new JsonPrimitive(0));
        result.add("ServiceValueIsPendingToFinalCalculation", seed.getAsJsonObject("invoice").get("serviceFeeIsPendingToSettlementTime"));
        if (invoice.deposit != null) {
            JsonObject reservation = new JsonObject();
            reservation.add("PreMoney", invoice.deposit.get("SRE_PreMoney"));
            reservation.addProperty("CustomerId", invoice.deposit.has("SRE_CPN_ID") ? invoice.deposit.get("SRE_CPN_ID").getAsInt() : -1);
            reservation.add("ReservationId", invoice.deposit.get("SRE_ID"));
            reservation.add("GuestCount", invoice.deposit.get("SRE_GuestCount"));
            result.add("ReservationInformation", reservation);
        } else {
            result.add("ReservationInformation", JsonNull.INSTANCE);
        }
        return wrapper(1, "", result);
    }

    /** The total of the order sent (its lines priced from the seed), as plain decimal text. */
    public String CalculateFactorAmount(Map<String, String> p) {
        JsonObject order = JsonParser.parseString(p.get("order")).getAsJsonObject();
        Invoice invoice = new Invoice();
        String error = fill(invoice, order, p, null);
        if (error != null)
            throw new IllegalArgumentException(error);
        return String.valueOf(sums(invoice).total());
    }

    public String DeleteOrder(Map<String, String> p) {
        Desk desk = desk(p.get("deskId"));
        if (desk.invoice == null || desk.invoice.settled)
            return wrapper(-1, "میز " + desk.name + " سفارش باز ندارد", JsonNull.INSTANCE);
        desk.invoice = null;
        return wrapper(1, "سفارش میز " + desk.name + " حذف شد", JsonNull.INSTANCE);
    }

    /** Sends the invoice to the cash box printer; the table then shows its invoice as issued. */
    public String CashBoxPrint(Map<String, String> p) {
        Desk desk = desk(p.get("positionId"));
        if (desk.invoice == null)
            return wrapper(-1, "برای میز " + desk.name + " سفارشی ثبت نشده است", JsonNull.INSTANCE);
        desk.invoice.printed = true;
        return wrapper(1, "فاکتور " + desk.invoice.factorNo + " به صندوق ارسال شد", JsonNull.INSTANCE);
    }

    public String GetSubPrintfactor(Map<String, String> p) {
        Desk desk = desk(p.get("deskId"));
        Invoice invoice = desk.invoice;
        if (invoice == null)
            return wrapper(-1, "برای میز " + desk.name + " سفارشی ثبت نشده است", JsonNull.INSTANCE);
        JsonArray details = new JsonArray();
        for (Line line : invoice.lines) {
            JsonObject detail = new JsonObject();
            detail.add("CMD_Name", food(line.foodId).get("name"));
            detail.addProperty("SFI_Count", line.count);
            detail.addProperty("SFI_TotalWithoutDiscount", gross(line, invoice.costCommentEnabled));
            details.add(detail);
        }
        Sums sums = sums(invoice);
        JsonObject sub = new JsonObject();
        sub.addProperty("SFC_NO", invoice.factorNo);
        sub.addProperty("SFC_Date", invoice.date);
        sub.addProperty("SFC_Time", invoice.time);
        sub.addProperty("Service", sums.service);
        sub.addProperty("Discount", sums.discount);
        sub.addProperty("Tax", sums.tax);
        sub.addProperty("SubAddMoney", 0);
        sub.addProperty("sumItem", sums.sumItem);
        sub.add("TaxPercent", seed.getAsJsonObject("invoice").get("taxPercent"));
        sub.addProperty("SFC_TOTAL", sums.total());
        sub.add("UserName", user(invoice.userId).get("UserName"));
        sub.add("CompanyName", seed.getAsJsonObject("invoice").get("companyName"));
        sub.addProperty("FactorCannotBeSettled", invoice.settled);
        JsonArray subs = new JsonArray();
        subs.add(sub);
        JsonObject result = new JsonObject();
        result.add("factorD", details);
        result.add("sub", subs);
        return wrapper(1, "", result);
    }

    /** Settles the table's order with a settlement type or a bank; the table stays paid until it is freed up. */
    public String SettlementOrder(Map<String, String> p) {
        Desk desk = desk(p.get("deskId"));
        Invoice invoice = desk.invoice;
        if (invoice == null || invoice.settled)
            return wrapper(-1, "میز " + desk.name + " سفارش تسویه نشده ندارد", JsonNull.INSTANCE);
        int paymentTypeId = integer(p, "paymentTypeId");
        if (!hasId(seed.getAsJsonArray("settlementTypes"), "Id", paymentTypeId) && !hasId(seed.getAsJsonArray("banks"), "ACN_ID", paymentTypeId))
            return wrapper(-1, "نوع پرداخت نامعتبر است", JsonNull.INSTANCE);
        invoice.settled = true;
        invoice.paymentTypeId = paymentTypeId;
        return wrapper(1, "فاکتور " + invoice.factorNo + " تسویه شد", JsonNull.INSTANCE);
    }

    // ---- persons and deposits ----

    public String GetPersonListInFactorAssignment(Map<String, String> p) {
        String query = p.get("queryStr") != null ? p.get("queryStr").trim() : "";
        JsonArray result = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("persons")) {
            if (e.getAsJsonObject().get("CPN_NAME").getAsString().contains(query)) {
                JsonObject person = new JsonObject();
                person.addProperty("CPN_ID", e.getAsJsonObject().get("CPN_ID").getAsString());
                person.add("CPN_NAME", e.getAsJsonObject().get("CPN_NAME"));
                result.add(person);
            }
        }
        return wrapper(1, "", result);
    }

    public String CalculateFactorAmountBySelectPerson(Map<String, String> p) {
        Desk desk = desk(p.get("deskId"));
        if (desk.invoice == null || desk.invoice.settled)
            return wrapper(-1, "میز " + desk.name + " سفارش باز ندارد", JsonNull.INSTANCE);
        JsonObject person = person(integer(p, "cpnId"));
        desk.invoice.personId = person.get("CPN_ID").getAsInt();
        desk.invoice.personName = person.get("CPN_NAME").getAsString();
        return wrapper(1, desk.invoice.personName + " به فاکتور " + desk.invoice.factorNo + " اختصاص یافت", JsonNull.INSTANCE);
    }

    /** Deposits (reservations) not yet used by an order, whose name holds queryStr. */
    public String GetDepositList(Map<String, String> p) {
        String query = p.get("queryStr") != null ? p.get("queryStr").trim() : "";
        JsonArray result = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("deposits"))
            if (!depositUsed(e.getAsJsonObject().get("SRE_ID").getAsInt()) && e.getAsJsonObject().get("SRE_Name").getAsString().contains(query))
                result.add(e);
        return wrapper(1, "", result);
    }

    public String AssignReservationPersonToFactor(Map<String, String> p) {
        int sreId = integer(p, "sreId");
        JsonObject deposit = null;
        for (JsonElement e : seed.getAsJsonArray("deposits"))
            if (e.getAsJsonObject().get("SRE_ID").getAsInt() == sreId)
                deposit = e.getAsJsonObject();
        if (deposit == null || depositUsed(sreId))
            return wrapper(-1, "رزرو انتخاب شده معتبر نیست", JsonNull.INSTANCE);
        return wrapper(1, "رزرو " + deposit.get("SRE_Name").getAsString() + " انتخاب شد", deposit);
    }

    // ---- version, pricing, settlement by card, freeing tables ----

    /** Whether the app's version (versionCode, compared as a number) is among the seed's compatible PDA versions, and the latest one. */
    public String GetVersionCompatibilityInformation(Map<String, String> p) {
        JsonObject versions = seed.getAsJsonObject("versions");
        long version = Long.parseLong(p.get("version").trim());
        boolean compatible = false;
        JsonArray compatibleVersions = new JsonArray();
        for (JsonElement e : versions.getAsJsonArray("compatiblePdaVersions")) {
            JsonObject compatibleVersion = new JsonObject();
            compatibleVersion.add("Version", e);
            compatibleVersions.add(compatibleVersion);
            compatible |= Long.parseLong(e.getAsString()) == version;
        }
        String latest = versions.get("latestPdaVersion").getAsString();
        boolean isForce = versions.get("latestPdaVersionIsForce").getAsBoolean();
        JsonObject latestInformation = new JsonObject();
        latestInformation.addProperty("Version", latest);
        latestInformation.addProperty("IsForce", isForce);
        JsonObject information = new JsonObject();
        information.addProperty("IsLatestVersionInformationCoherent", latest.matches("\\d{6}"));
        information.addProperty("IsLatestVersionForceUpdateFlagCoherent", !isForce || Long.parseLong(latest) > version);
        information.add("CurrentDesktopVersion", versions.get("desktopVersion"));
        information.addProperty("IsCompatible", compatible);
        information.add("CompatibleVersions", compatibleVersions);
        information.add("LatestVersionInformation", latestInformation);
        information.addProperty("MessageForUser", (compatible ? "" : "این نسخه برنامه با نسخه " + versions.get("desktopVersion").getAsString()
                + " سرور سازگار نیست. ") + versions.get("messageForUser").getAsString());
        JsonObject result = new JsonObject();
        result.addProperty("IsCompatible", compatible);
        result.add("CompatiblitiyResultInformation", information);
        return wrapper(1, "", result);
    }

    /** The headings of the order sent, priced like CalculateFactorAmount; Total is what PersistNewOrder/EditOrder accept. */
    public String FetchFactorAmount(Map<String, String> p) {
        JsonObject order = JsonParser.parseString(p.get("order")).getAsJsonObject();
        JsonElement customerId = get(order, "customerId");
        if (customerId != null && !customerId.isJsonNull() && customerId.getAsInt() > 0)
            person(customerId.getAsInt());
        Invoice invoice = new Invoice();
        String error = fill(invoice, order, p, null);
        if (error != null)
            return wrapper(-1, error, JsonNull.INSTANCE);
        Sums sums = sums(invoice);
        int count = 0;
        for (Line line : invoice.lines)
            count += line.count;
        JsonObject settings = seed.getAsJsonObject("invoice");
        JsonObject result = new JsonObject();
        result.addProperty("Total", sums.total());
        result.addProperty("ItemsTotal", sums.sumItem - sums.discount);
        result.addProperty("ItemsTotalAppliedInTaxCalculation", sums.sumItem - sums.discount + sums.service);
        result.addProperty("ItemsTotalWithoutRowDiscount", sums.sumItem);
        result.addProperty("ItemsCount", count);
        result.addProperty("DiscountOnItems", sums.discount);
        result.add("TaxPercentage", settings.get("taxPercent"));
        result.addProperty("Tax", sums.tax);
        result.addProperty("TollPercentage", 0);
        result.addProperty("Toll", 0);
        result.addProperty("DiscountValueParamter", 0);
        result.addProperty("DiscountType", 0);
        result.addProperty("Discount", 0);
        result.add("ServiceFeeValueParamter", settings.get("servicePercent"));
        result.addProperty("ServicesFeeType", 0);
        result.add("ServiceFeeIsPendingToSettlementTime", settings.get("serviceFeeIsPendingToSettlementTime"));
        result.addProperty("ServicesFee", sums.service);
        result.addProperty("TransferCost", 0);
        result.addProperty("IsTransferCostNeedManualProcessingByOperator", false);
        result.addProperty("TransferCostCalculationmode", 0);
        result.addProperty("TransferFeeType", 0);
        result.addProperty("Rounding", 0);
        return wrapper(1, "", result);
    }

    public String IsUserAllowedToSettleThisItem(Map<String, String> p) {
        Desk desk = desk(p.get("deskId"));
        JsonObject user = user(integer(p, "userId"));
        String reason = "";
        if (!user.getAsJsonObject("Permission").get("SettlementFactor").getAsBoolean())
            reason = "کاربر " + user.get("UserName").getAsString() + " مجوز تسویه فاکتور ندارد";
        else if (desk.invoice == null)
            reason = "برای میز " + desk.name + " سفارشی ثبت نشده است";
        else if (desk.invoice.settled)
            reason = "فاکتور میز " + desk.name + " قبلا تسویه شده است";
        JsonObject result = new JsonObject();
        result.addProperty("IsAllowed", reason.isEmpty());
        result.addProperty("Reason", reason);
        return wrapper(1, "", result);
    }

    /** Closes a paid invoice: its table becomes free and its guest leaves. */
    public String FreeUpTheTable(Map<String, String> p) {
        Invoice invoice = invoices.get(Long.parseLong(p.get("factorId").trim()));
        Desk desk = invoice != null ? deskOf(invoice) : null;
        if (desk == null)
            return wrapper(-1, "فاکتور " + p.get("factorId") + " روی هیچ میزی باز نیست", JsonNull.INSTANCE);
        if (!invoice.settled)
            return wrapper(-1, "فاکتور " + invoice.factorNo + " تسویه نشده است", JsonNull.INSTANCE);
        desk.invoice = null;
        leave(presentAt(desk.id));
        return wrapper(1, "میز " + desk.name + " آزاد شد", JsonNull.INSTANCE);
    }

    /** Stores the result of a card payment on the terminal; answers the log id. */
    public String InsertPosTransactionLog(Map<String, String> p) {
        long factorId = Long.parseLong(p.get("factorId").trim());
        if (!invoices.containsKey(factorId))
            return wrapper(-1, "فاکتور " + factorId + " یافت نشد", JsonNull.INSTANCE);
        PosLog log = new PosLog();
        log.id = ++lastPosLogId;
        log.factorId = factorId;
        log.successful = "true".equals(p.get("isSuccessful"));
        log.details = p.get("details");
        log.pspId = Long.parseLong(p.get("pspId").trim());
        log.userId = integer(p, "userId");
        log.uniqueId = p.get("uniqueId");
        posLogs.put(log.id, log);
        return wrapper(1, "", log.id);
    }

    /** Settles the invoice with a successful card payment logged before; -11 when it is settled already. */
    public String SettlementWithPaymentDetails(Map<String, String> p) {
        Desk desk = desk(p.get("deskId"));
        Invoice invoice = invoices.get(Long.parseLong(p.get("factorId").trim()));
        if (invoice == null)
            return wrapper(-1, "فاکتور " + p.get("factorId") + " یافت نشد", JsonNull.INSTANCE);
        if (invoice.settled)
            return wrapper(-11, "فاکتور " + invoice.factorNo + " قبلا تسویه شده است", JsonNull.INSTANCE);
        if (desk.invoice != invoice)
            return wrapper(-1, "فاکتور " + invoice.factorNo + " متعلق به میز " + desk.name + " نیست", JsonNull.INSTANCE);
        PosLog log = posLogs.get(Long.parseLong(p.get("cardReaderTransactionId").trim()));
        if (log == null || log.factorId != invoice.factorId || !log.successful)
            return wrapper(-1, "تراکنش موفق کارتخوان برای فاکتور " + invoice.factorNo + " ثبت نشده است", JsonNull.INSTANCE);
        int paymentTypeId = integer(p, "paymentTypeId");
        if (paymentTypeId != seed.get("posPaymentTypeId").getAsInt() && !hasId(seed.getAsJsonArray("banks"), "ACN_ID", paymentTypeId))
            return wrapper(-1, "نوع پرداخت نامعتبر است", JsonNull.INSTANCE);
        invoice.settled = true;
        invoice.paymentTypeId = paymentTypeId;
        invoice.posLogId = log.id;
        return wrapper(1, "فاکتور " + invoice.factorNo + " با کارتخوان تسویه شد", JsonNull.INSTANCE);
    }

    // ---- guests at tables (attendants) ----

    public String SubmitPresenceOfAttendant(Map<String, String> p) {
        JsonObject submitted = JsonParser.parseString(p.get("jsonAttendant")).getAsJsonObject();
        Desk desk = desk(text(submitted, "positionId"));
        if (presentAt(desk.id) != null)
            return wrapper(-1, "برای میز " + desk.name + " قبلا حضور مهمان ثبت شده است", JsonNull.INSTANCE);
        Attendant attendant = new Attendant();
        if (flag(submitted, "isItSubscriber") && number(submitted, "id") > 0) {
            setPerson(attendant, person((int) number(submitted, "id")));
        } else if (flag(submitted, "isItOnlyAnAttendant") && number(submitted, "attendantId") > 0) {
            Attendant previous = attendant(number(submitted, "attendantId"));
            attendant.name = text(submitted, "familyName").trim().isEmpty() ? previous.name : text(submitted, "familyName");
            attendant.mobile = previous.mobile;
        } else {
            attendant.anonymous = flag(submitted, "isItAnonymous");
            attendant.name = attendant.anonymous ? "مهمان ناشناس" : text(submitted, "familyName");
            attendant.mobile = text(submitted, "mobileNumber");
        }
        return wrapper(1, "حضور مهمان در میز " + desk.name + " ثبت شد", attendantJson(arrive(attendant, desk)));
    }

    /** Records the guest of a reservation (its person, or customerId when given) at the table. */
    public String FetchReservationPersonInformationAndSubmit(Map<String, String> p) {
        JsonObject deposit = deposit(integer(p, "sreId"));
        Desk desk = desk(p.get("positionId"));
        if (presentAt(desk.id) != null)
            return wrapper(-1, "برای میز " + desk.name + " قبلا حضور مهمان ثبت شده است", JsonNull.INSTANCE);
        int customerId = integer(p, "customerId");
        if (customerId <= 0 && deposit.has("SRE_CPN_ID"))
            customerId = deposit.get("SRE_CPN_ID").getAsInt();
        Attendant attendant = new Attendant();
        if (customerId > 0)
            setPerson(attendant, person(customerId));
        else
            attendant.name = deposit.get("SRE_Name").getAsString();
        return wrapper(1, "حضور مهمان رزرو در میز " + desk.name + " ثبت شد", attendantJson(arrive(attendant, desk)));
    }

    public String GetInfomrationOfPersonRelatedToThisDesk(Map<String, String> p) {
        Attendant attendant = presentAt(desk(p.get("positionId")).id);
        return wrapper(1, "", attendant != null ? attendantJson(attendant) : JsonNull.INSTANCE);
    }

    /** Looks the mobile number up among the persons (subscribers), then among former guests. */
    public String QueryPersonInformationByMobileNumber(Map<String, String> p) {
        String mobile = p.get("mobileNumber") != null ? p.get("mobileNumber").trim() : "";
        JsonObject result = new JsonObject();
        result.addProperty("isFound", false);
        result.addProperty("isItFoundAmongSubscribers", false);
        result.addProperty("isItOnlyFoundInPreviousAttendant", false);
        result.addProperty("id", -1);
        result.addProperty("attendantId", -1);
        result.addProperty("fullName", "");
        result.addProperty("nameWithoutTitle", "");
        result.addProperty("mobileNumber", mobile);
        result.addProperty("subscriptionCode", "");
        result.addProperty("personId", "-1");
        for (JsonElement e : seed.getAsJsonArray("persons")) {
            JsonObject person = e.getAsJsonObject();
            if (!mobile.isEmpty() && person.has("Mobile") && person.get("Mobile").getAsString().equals(mobile)) {
                result.addProperty("isFound", true);
                result.addProperty("isItFoundAmongSubscribers", true);
                result.add("id", person.get("CPN_ID"));
                result.add("fullName", person.get("CPN_NAME"));
                result.add("nameWithoutTitle", person.get("CPN_NAME"));
                result.add("subscriptionCode", person.get("Code"));
                result.addProperty("personId", person.get("CPN_ID").getAsString());
                return wrapper(1, "", result);
            }
        }
        for (int i = attendants.size() - 1; i >= 0; i--) {
            Attendant attendant = attendants.get(i);
            if (!mobile.isEmpty() && attendant.personId < 0 && attendant.mobile.equals(mobile)) {
                result.addProperty("isFound", true);
                result.addProperty("isItOnlyFoundInPreviousAttendant", true);
                result.addProperty("attendantId", attendant.id);
                result.addProperty("fullName", attendant.name);
                result.addProperty("nameWithoutTitle", attendant.name);
                return wrapper(1, "", result);
            }
        }
        return wrapper(1, "شماره موبایل " + mobile + " یافت نشد", result);
    }

    public String ChangeAttendantPosition(Map<String, String> p) {
        Attendant attendant = attendant(Long.parseLong(p.get("attendantId").trim()));
        Desk from = desk(p.get("previousPositionId"));
        Desk to = desk(p.get("newPositionId"));
        if (!attendant.present || !attendant.deskId.equals(from.id))
            return wrapper(-1, attendant.name + " در میز " + from.name + " حضور ندارد", JsonNull.INSTANCE);
        if (presentAt(to.id) != null)
            return wrapper(-1, "برای میز " + to.name + " قبلا حضور مهمان ثبت شده است", JsonNull.INSTANCE);
        attendant.deskId = to.id;
        return wrapper(1, attendant.name + " به میز " + to.name + " منتقل شد", attendantJson(attendant));
    }

    public String SubmitAttendantLeave(Map<String, String> p) {
        Desk desk = desk(p.get("positionId"));
        Attendant attendant = presentAt(desk.id);
        if (attendant == null)
            return wrapper(1, "برای میز " + desk.name + " حضور مهمانی ثبت نشده است", false);
        leave(attendant);
        return wrapper(1, "خروج " + attendant.name + " ثبت شد", true);
    }

    // ---- helpers ----

    /** Persian status text of a table, from its link and its order. */
    String status(Desk desk) {
        if (desk.linkedTo != null)
            return MERGED + " با " + desk(desk.linkedTo).name;
        if (desk.invoice == null)
            return FREE;
        if (desk.invoice.settled)
            return PAID;
        return OCCUPIED + (desk.invoice.printed ? INVOICE_ISSUED : "");
    }

    /** English status words of a table, as PositionModel reads them (the same flags as status()). */
    String englishStatus(Desk desk) {
        if (desk.linkedTo != null)
            return "Linked,Merged";
        if (desk.invoice == null)
            return "Free";
        if (desk.invoice.settled)
            return "Paid";
        return "Busy" + (desk.invoice.printed ? ",InvoiceIssued" : "");
    }

    /** Whether the total the app sends (totalAmount) differs from the invoice priced here. */
    private boolean priceChanged(Invoice invoice, Map<String, String> p) {
        return new BigDecimal(p.get("totalAmount").trim()).compareTo(BigDecimal.valueOf(sums(invoice).total())) != 0;
    }

    /** Sets the invoice's person from the order's customerId, when it names one. */
    private void setCustomer(Invoice invoice, JsonObject order) {
        JsonElement customerId = get(order, "customerId");
        if (customerId == null || customerId.isJsonNull() || customerId.getAsInt() <= 0)
            return;
        invoice.personId = person(customerId.getAsInt()).get("CPN_ID").getAsInt();
        invoice.personName = person(invoice.personId).get("CPN_NAME").getAsString();
    }

    private Desk deskOf(Invoice invoice) {
        for (Desk desk : desks.values())
            if (desk.invoice == invoice)
                return desk;
        return null;
    }

    private Attendant presentAt(String deskId) {
        for (Attendant attendant : attendants)
            if (attendant.present && attendant.deskId.equals(deskId))
                return attendant;
        return null;
    }

    private Attendant attendant(long id) {
        for (Attendant attendant : attendants)
            if (attendant.id == id)
                return attendant;
        throw new IllegalArgumentException("Unknown attendant " + id);
    }

    private void setPerson(Attendant attendant, JsonObject person) {
        attendant.personId = person.get("CPN_ID").getAsInt();
        attendant.name = person.get("CPN_NAME").getAsString();
        attendant.mobile = person.has("Mobile") ? person.get("Mobile").getAsString() : "";
        attendant.code = person.has("Code") ? person.get("Code").getAsString() : "";
    }

    private Attendant arrive(Attendant attendant, Desk desk) {
        attendant.id = ++lastAttendantId;
        attendant.deskId = desk.id;
        attendant.entranceDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        attendant.entranceTime = new SimpleDateFormat("HH:mm").format(new Date());
        attendant.present = true;
        attendants.add(attendant);
        return attendant;
    }

    private void leave(Attendant attendant) {
        if (attendant == null)
            return;
        attendant.present = false;
        attendant.leavingDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        attendant.leavingTime = new SimpleDateFormat("HH:mm").format(new Date());
    }

    private JsonObject attendantJson(Attendant attendant) {
        Invoice invoice = desk(attendant.deskId).invoice;
        JsonObject json = new JsonObject();
        json.addProperty("CUA_IsCustomerDesc", attendant.personId > 0 ? "مشترک" : attendant.anonymous ? "ناشناس" : "مهمان");
        json.add("CUA_CPN_ID", attendant.personId > 0 ? new JsonPrimitive(attendant.personId) : JsonNull.INSTANCE);
        json.addProperty("CUA_Name_With_Prefix", attendant.name);
        json.addProperty("CUA_CPN_Code", attendant.code);
        json.addProperty("CUA_IsCustomer", attendant.personId > 0);
        json.addProperty("SFC_Total", attendant.present && invoice != null ? sums(invoice).total() : 0);
        json.addProperty("CUA_ID", attendant.id);
        json.add("CUA_FinancialYear", seed.getAsJsonObject("invoice").get("financialYear"));
        json.add("CUA_SFC_ID", attendant.present && invoice != null ? new JsonPrimitive(invoice.factorId) : JsonNull.INSTANCE);
        json.addProperty("CUA_Desk_ID", Long.parseLong(attendant.deskId));
        json.addProperty("CUA_PureName", attendant.name);
        json.addProperty("CUA_Mobile", attendant.mobile);
        json.addProperty("CUA_Entrance_Date", attendant.entranceDate);
        json.addProperty("CUA_Entrance_Time", attendant.entranceTime);
        json.addProperty("CUA_Leaving_Date", attendant.leavingDate);
        json.addProperty("CUA_Leaving_Time", attendant.leavingTime);
        json.addProperty("CUA_Present", attendant.present);
        json.addProperty("CUA_IsAnonymousAttendant", attendant.anonymous);
        return json;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = get(object, name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean flag(JsonObject object, String name) {
        JsonElement value = get(object, name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static long number(JsonObject object, String name) {
        JsonElement value = get(object, name);
        return value == null || value.isJsonNull() ? -1 : value.getAsLong();
    }

    /**
     * Reads the order JSON the app sends (keys matched without regard to case, as the .NET server
     * does) into invoice; returns an error text, or null.
     */
    private String fill(Invoice invoice, JsonObject order, Map<String, String> p, String deskId) {
        JsonElement customerCount = get(order, "customerCount");
        invoice.customerCount = customerCount == null || customerCount.isJsonNull() ? 0 : customerCount.getAsInt();
        invoice.costCommentEnabled = "true".equals(p.get("costCommentEnabled"));
        invoice.lastEditedTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date());
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement e : get(order, "order").getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            Line line = new Line();
            line.foodId = get(item, "foodId").getAsString();
            line.count = get(item, "count").getAsInt();
            JsonObject food = food(line.foodId);
            line.unitPrice = food.get("price").getAsLong();
            JsonElement description = get(item, "description");
            line.description = description == null || description.isJsonNull() ? "" : description.getAsString();
            JsonElement comments = get(item, "commentsId");
            if (comments != null && comments.isJsonArray())
                for (JsonElement c : comments.getAsJsonArray())
                    line.commentIds.add(c.getAsInt());
            JsonElement kind = get(item, "DiscountKind");
            line.discountKind = kind == null || kind.isJsonNull() ? -1 : kind.getAsInt();
            JsonElement value = get(item, "DiscountValue");
            line.discountValue = value == null || value.isJsonNull() ? 0 : value.getAsDouble();
            JsonElement itemId = get(item, "ItemId");
            line.itemId = itemId == null || itemId.isJsonNull() ? ++lastItemId : itemId.getAsInt();
            if (line.count <= 0)
                return "تعداد " + food.get("name").getAsString() + " نامعتبر است";
            counts.merge(line.foodId, line.count, Integer::sum);
            invoice.lines.add(line);
        }
        if (deskId != null && !seed.get("allowNegativeStock").getAsBoolean()) {
            for (Map.Entry<String, Integer> count : counts.entrySet()) {
                JsonObject food = food(count.getKey());
                if (count.getValue() > food.get("stock").getAsInt() - ordered(count.getKey(), deskId))
                    return "موجودی " + food.get("name").getAsString() + " کافی نیست";
            }
        }
        return null;
    }

    /** Line total before discount: unit price plus priced comments, times the count. */
    private long gross(Line line, boolean costCommentEnabled) {
        long unit = line.unitPrice;
        if (costCommentEnabled)
            for (int commentId : line.commentIds)
                unit += comment(commentId).get("Price").getAsLong();
        return unit * line.count;
    }

    /** DiscountKind 0 is a percent of the line, 1 an amount off the line; any other kind gives none. */
    private Sums sums(Invoice invoice) {
        Sums sums = new Sums();
        for (Line line : invoice.lines) {
            long gross = gross(line, invoice.costCommentEnabled);
            long discount = 0;
            if (line.discountKind == 0)
                discount = Math.round(gross * line.discountValue / 100);
            else if (line.discountKind == 1)
                discount = Math.round(line.discountValue);
            sums.sumItem += gross;
            sums.discount += Math.min(gross, Math.max(0, discount));
        }
        JsonObject settings = seed.getAsJsonObject("invoice");
        if (!settings.get("serviceFeeIsPendingToSettlementTime").getAsBoolean())
            sums.service = Math.round((sums.sumItem - sums.discount) * settings.get("servicePercent").getAsDouble() / 100);
        sums.tax = Math.round((sums.sumItem - sums.discount + sums.service) * settings.get("taxPercent").getAsDouble() / 100);
        return sums;
    }

    /** Names of the priced comments and the free text, joined by "،" as the app splits them. */
    private String description(Line line) {
        StringBuilder text = new StringBuilder();
        for (int commentId : line.commentIds)
            text.append(text.length() > 0 ? "،" : "").append(comment(commentId).get("Comment").getAsString());
        if (!line.description.trim().isEmpty())
            text.append(text.length() > 0 ? "،" : "").append(line.description);
        return text.toString();
    }

    /** Count of a food in the stored orders of every table but exceptDeskId. */
    private int ordered(String foodId, String exceptDeskId) {
        int count = 0;
        for (Desk desk : desks.values())
            if (desk.invoice != null && !desk.id.equals(exceptDeskId))
                for (Line line : desk.invoice.lines)
                    if (line.foodId.equals(foodId))
                        count += line.count;
        return count;
    }

    private boolean depositUsed(int sreId) {
        for (Desk desk : desks.values())
            if (desk.invoice != null && desk.invoice.deposit != null && desk.invoice.deposit.get("SRE_ID").getAsInt() == sreId)
                return true;
        return false;
    }

    private String wrapper(int errorCode, String description, Object result) {
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("ErrorCode", errorCode);
        wrapper.addProperty("Description", description);
        wrapper.add("Result", result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result));
        return gson.toJson(wrapper);
    }

    private static JsonElement get(JsonObject object, String name) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet())
            if (entry.getKey().equalsIgnoreCase(name))
                return entry.getValue();
        return null;
    }

    private static int integer(Map<String, String> p, String name) {
        if (p.get(name) == null)
            throw new IllegalArgumentException("Missing parameter " + name);
        return Integer.parseInt(p.get(name).trim());
    }

    private static boolean hasId(JsonArray array, String key, int id) {
        for (JsonElement e : array)
            if (e.getAsJsonObject().get(key).getAsInt() == id)
                return true;
        return false;
    }

    private Desk desk(String id) {
        Desk desk = id != null ? desks.get(id.trim()) : null;
        if (desk == null)
            throw new IllegalArgumentException("Unknown position " + id);
        return desk;
    }

    private JsonObject find(JsonArray list, String key, String id, String what) {
        for (JsonElement e : list)
            if (e.getAsJsonObject().get(key).getAsString().equals(id))
                return e.getAsJsonObject();
        throw new IllegalArgumentException("Unknown " + what + " " + id);
    }

    private JsonObject user(int id) {
        return find(seed.getAsJsonArray("users"), "Id", String.valueOf(id), "user");
    }

    private JsonObject food(String id) {
        return find(seed.getAsJsonArray("foods"), "id", id, "food");
    }

    private JsonObject comment(int id) {
        return find(seed.getAsJsonObject("costComments").getAsJsonArray("comments"), "Id", String.valueOf(id), "comment");
    }

    private JsonObject person(int id) {
        return find(seed.getAsJsonArray("persons"), "CPN_ID", String.valueOf(id), "person");
    }

    private JsonObject deposit(int id) {
        return find(seed.getAsJsonArray("deposits"), "SRE_ID", String.valueOf(id), "deposit");
    }
}
