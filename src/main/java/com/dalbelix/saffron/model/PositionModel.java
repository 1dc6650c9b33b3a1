/*
 * Holds position categories, and the positions of each category, in static fields that update
 * replaces together from DataCenter and the lookup methods read. Status rules come in two sets.
 * The String overloads test a status text for fixed keywords, while the String[] overloads test
 * the English words that toEnglishStatus derives from those keywords or that a position was given
 * directly. Position.getEnglishStatusArray links the two by preferring the English status and
 * falling back to the text. The colour methods pick display colours from the same words.
 */
package com.dalbelix.saffron.model;

import android.graphics.Color;

import com.dalbelix.saffron.constants.ColorPalette;
import com.dalbelix.saffron.data.DataCenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import leo.utils.StringUtils;

public class PositionModel {

    private static List<PositionCategory> positionCategoryList = new ArrayList<>();
    /**
     * Keyed by category id; unlike FoodModel, an unknown id makes getPositionList return null.
     */
    private static HashMap<String,List<Position>> positionMap = new HashMap<>();

    public static void update(){
        positionCategoryList = DataCenter.getAllPositionCategory();
        positionMap = DataCenter.getAllPosition();
    }

    public static List<Position> getPositionList(String categoryId){
        return PositionModel.positionMap.get(categoryId);
    }
    public static List<PositionCategory> getPositionCategoryList(){
        return PositionModel.positionCategoryList;
    }

    public static Position getPosition(String positionId , String categoryId){

        // categoryId must be a loaded key: get returns null for any other key, and the loop then
        // throws NullPointerException. Ids compare as decimal text, e.g. id 7 matches "7" but not
        // "07".
        for (Position position : PositionModel.positionMap.get(categoryId)) {
            if(String.valueOf(position.getId()).equals(positionId)){
                return position;
            }
        }
        return null;
    }

    public static PositionCategory getPositionCategory(String positionCategoryId){

        for (PositionCategory positionCategory : PositionModel.positionCategoryList) {
            if(positionCategory.getId().equals(positionCategoryId)){
                return  positionCategory;
            }
        }
        return null;
    }

    /**
     * Boxed Integer so that null can mean not found.
     */
    public static Integer getPositionCategoryIndex(String positionCategoryId){
        for (int i = 0; i < PositionModel.positionCategoryList.size(); i++) {
            if(PositionModel.positionCategoryList.get(i).getId().equals(positionCategoryId)){
                return i;
            }
        }
        return null;
    }

    public static Integer getPositionIndex(String positionId ,String categoryId){
        // Same precondition as getPosition: an unknown categoryId throws NullPointerException on
        // the first size() call.
        for (int i = 0; i < PositionModel.positionMap.get(categoryId).size(); i++) {
            if(String.valueOf(PositionModel.positionMap.get(categoryId).get(i).getId()).equals(positionId)){
                return i;
            }
        }
        return null;
    }

    /**
     * Trims the text, then tests the prefix that toEnglishStatus maps to Busy, then the text it
     * maps to Free, here as a prefix. The hex values match getBackgroundColor's Busy and Free
     * colours, and anything else gives null.
     */
    public static String getColor(String status){
        if(status.trim().startsWith("\u0645\u0634\u063a\u0648\u0644")){
            //mashghol
            return  "#ffdada";
        }
        else if(status.trim().startsWith("\u0622\u0632\u0627\u062f")){
            //azad
            return "#cfffd4";
        }
        return  null;
    }

    public static Boolean isValidToOrder(String status){
        // A switch on a String needs the whole untrimmed text to equal the keyword that
        // toEnglishStatus maps to Free; a null status throws NullPointerException.
        switch (status){
            case  "\u0622\u0632\u0627\u062f":
                return  true;
        }
        return false;
    }

    public static Boolean isValidToLink(String status){

        // True when the keyword that toEnglishStatus maps to Linked appears anywhere in the text,
        // or when the text is exactly the Free keyword.
        if(status.contains("\u0627\u062f\u063a\u0627\u0645") || status.equals("\u0622\u0632\u0627\u062f")){
            return  true;
        }
        return false;
    }

    public static Boolean isEdgham(String status){

        // This phrase starts with the Linked keyword used in isValidToLink, so any merged status
        // also counts as linked.
        if(status.contains("\u0627\u062f\u063a\u0627\u0645 \u0634\u062f\u0647 \u0627\u0633\u062a")){
            return  true;
        }
        return false;
    }
    public static Boolean isValidToRelease(String status){
        // Untrimmed prefix test, unlike getColor: a leading space makes this false while getColor
        // still gives the Busy colour.
        if(status.startsWith("\u0645\u0634\u063a\u0648\u0644")){
            return true;
        }
        return false;
    }
    public static Boolean isValidToEdit(String status){
        if(status.startsWith("\u0645\u0634\u063a\u0648\u0644")){
            return true;
        }
        return false;
    }
    public static Boolean isValidToRelocation(String status){
        if(status.startsWith("\u0645\u0634\u063a\u0648\u0644")){
            return true;
        }
        return false;
    }

    /**
     * Release, edit, relocation and delete all share this same Busy prefix test.
     */
    public static Boolean isValidToDelete(String status){
        if(status.startsWith("\u0645\u0634\u063a\u0648\u0644")){
            return true;
        }
        return false;
    }
    public static Boolean isValidToUnlink(String status){
        // The inverse of the Linked keyword test, so a merged status is refused here too.
        if(status.contains("\u0627\u062f\u063a\u0627\u0645") ){
            return false;
        }
        return true;
    }
    public static Boolean isValidToPrint(String status){
        // toEnglishStatus relies on this method: a false result adds STATUS_PRINTED.
        if(status.contains("\u067e\u0631\u06cc\u0646\u062a") ){
            return false;
        }
        return true;
    }

    /**
     * Words of the English status (comma separated, as GetPositionStatus answers when not asked
     * for Persian), one per state the position is in.
     */
    public static final String STATUS_FREE = "Free";
    public static final String STATUS_BUSY = "Busy";
    public static final String STATUS_LINKED = "Linked";
    public static final String STATUS_MERGED = "Merged";
    public static final String STATUS_INVOICE_ISSUED = "InvoiceIssued";
    public static final String STATUS_PRINTED = "Printed";
    public static final String STATUS_PAID = "Paid";

    /**
     * The English status words for a Persian status text, by the keywords the String checks above
     * use.
     */
    public static String toEnglishStatus(String status) {
        // Each test is independent and appends in a fixed order, so one text can give several
        // words; e.g. a merged text gives "Linked,Merged". A text with no match gives an empty
        // string.
        List<String> words = new ArrayList<>();
        if (status == null)
            return "";
        // Free needs the whole trimmed text to match, while Busy below needs only a prefix.
        if (status.trim().equals("\u0622\u0632\u0627\u062f"))
            words.add(STATUS_FREE);
        if (status.trim().startsWith("\u0645\u0634\u063a\u0648\u0644"))
            words.add(STATUS_BUSY);
        if (status.contains("\u0627\u062f\u063a\u0627\u0645"))
            words.add(STATUS_LINKED);
        if (isEdgham(status))
            words.add(STATUS_MERGED);
        if (status.contains("\u0635\u0648\u0631\u062a\u062d\u0633\u0627\u0628 \u0635\u0627\u062f\u0631 \u0634\u062f\u0647"))
            words.add(STATUS_INVOICE_ISSUED);
        if (!isValidToPrint(status))
            words.add(STATUS_PRINTED);
        if (status.contains("\u062a\u0633\u0648\u06cc\u0647 \u0634\u062f\u0647"))
            words.add(STATUS_PAID);
        return String.join(",", words);
    }

    private static boolean has(String[] englishStatus, String word) {
        // Exact, case-sensitive match on whole words; a null array contains no words.
        return englishStatus != null && Arrays.asList(englishStatus).contains(word);
    }

    public static boolean isValidToOrder(String[] englishStatus) {
        return has(englishStatus, STATUS_FREE);
    }

    public static boolean isValidToLink(String[] englishStatus) {
        return has(englishStatus, STATUS_FREE) || has(englishStatus, STATUS_LINKED);
    }

    /**
     * The same check as isMerged.
     */
    public static boolean isEdgham(String[] englishStatus) {
        return has(englishStatus, STATUS_MERGED);
    }

    /**
     * A position merged into another one: its invoice is printed with the other position.
     */
    public static boolean isMerged(String[] englishStatus) {
        return has(englishStatus, STATUS_MERGED);
    }

    public static boolean isValidToRelease(String[] englishStatus) {
        return has(englishStatus, STATUS_BUSY);
    }

    public static boolean isValidToEdit(String[] englishStatus) {
        return has(englishStatus, STATUS_BUSY);
    }

    public static boolean isValidToRelocation(String[] englishStatus) {
        return has(englishStatus, STATUS_BUSY);
    }

    public static boolean isValidToDelete(String[] englishStatus) {
        return has(englishStatus, STATUS_BUSY);
    }

    /**
     * Settled, but the table has not been freed up for the next guests yet.
     */
    public static boolean isPaidButNotFreedUp(String[] englishStatus) {
        return has(englishStatus, STATUS_PAID);
    }

    public static boolean isValidToFreeUpTable(String[] englishStatus) {
        return isPaidButNotFreedUp(englishStatus);
    }

    public static int getBackgroundColor(String[] englishStatus) {
        // Paid is checked first, so "Busy,Paid" gets yellow rather than the Busy colour; with none
        // of the known words the colour is gray.
        if (isPaidButNotFreedUp(englishStatus))
            return Color.parseColor(ColorPalette.Yellow.Lighten3);
        if (has(englishStatus, STATUS_BUSY))
            return Color.parseColor("#ffdada");
        if (has(englishStatus, STATUS_FREE))
            return Color.parseColor("#cfffd4");
        return Color.parseColor(ColorPalette.Gray.Lighten3);
    }

    public static int getTextColor(String[] englishStatus) {
        if (isMerged(englishStatus))
            return Color.parseColor(ColorPalette.Gray.Darken2);
        return Color.BLACK;
    }

    public static class Position {

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        private int id;
        private String  title;
        private String status;
        /**
         * Null until setEnglishStatus is called; the constructor leaves it unset, as it does
         * attendantName.
         */
        private String englishStatus;
        private String attendantName;
        private PositionCategory positionCategory;
        public int SFC_CPN_ID;
        public String SFC_CPN_Name;
        public int SFC_SRE_ID;
        public String SEF_Desc;
        public int LSC_LinkedID;




        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setEnglishStatus(String englishStatus) {
            this.englishStatus = englishStatus;
        }

        /**
         * The English status words; without an English status they are read from the Persian
         * status text.
         */
        public String[] getEnglishStatusArray() {
            // An empty text splits into one empty word, which matches no status word, so every
            // check on it is false. "Busy, Printed" gives ["Busy", "Printed"] after trimming.
            String csv = englishStatus != null ? englishStatus : toEnglishStatus(status);
            String[] words = csv.split(",");
            for (int i = 0; i < words.length; i++)
                words[i] = words[i].trim();
            return words;
        }

        public String getAttendantName() {
            return attendantName;
        }

        public void setAttendantName(String attendantName) {
            this.attendantName = attendantName;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public PositionCategory getPositionCategory() {
            return positionCategory;
        }

        public void setPositionCategory(PositionCategory positionCategory) {
            this.positionCategory = positionCategory;
        }

        public int getDepositCost() {
            return depositCost;
        }

        public void setDepositCost(int depositCost) {
            this.depositCost = depositCost;
        }

        private  int depositCost;

        public Position(String id, String title, String status, PositionCategory positionCategory, int SFC_CPN_ID,
                        String SFC_CPN_Name, int SFC_SRE_ID, int depositCost, String SEF_Desc, int LSC_LinkedID) {
            // The id arrives as text and is stored as an int through StringUtils.parseInt, with -1
            // as its second argument.
            this.id = StringUtils.parseInt(id, -1);
            this.title = title;
            this.status = status;
            this.positionCategory = positionCategory;
            this.SFC_CPN_ID = SFC_CPN_ID;
            this.SFC_CPN_Name = SFC_CPN_Name;
            this.SFC_SRE_ID = SFC_SRE_ID;
            this.SEF_Desc=SEF_Desc;
            this.LSC_LinkedID = LSC_LinkedID;
            this.depositCost = depositCost;
        }
    }
    /**
     * Serializable, unlike Position.
     */
    public static class PositionCategory implements Serializable {
        private String name;
        private String id;

        public PositionCategory(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
