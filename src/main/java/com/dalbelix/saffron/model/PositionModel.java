package com.dalbelix.saffron.model;

import com.dalbelix.saffron.data.DataCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static cache of positions grouped by category id, replaced wholesale by update().
 */
public class PositionModel {

    private static List<PositionCategory> positionCategoryList = new ArrayList<>();
    private static HashMap<String,List<Position>> positionMap = new HashMap<>();

    public static void update(){
        positionCategoryList = DataCenter.getAllPositionCategory();
        positionMap = DataCenter.getAllPosition();
    }

    /**
     * Returns null for an unknown category, unlike FoodModel.getFoodList.
     */
    public static List<Position> getPositionList(String categoryId){
        return PositionModel.positionMap.get(categoryId);
    }
    public static List<PositionCategory> getPositionCategoryList(){
        return PositionModel.positionCategoryList;
    }

    public static Position getPosition(String positionId , String categoryId){

        // Unknown categoryId throws NullPointerException because get returns null.
        for (Position position : PositionModel.positionMap.get(categoryId)) {
            if(position.getId().equals(positionId)){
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

    public static Integer getPositionCategoryIndex(String positionCategoryId){
        for (int i = 0; i < PositionModel.positionCategoryList.size(); i++) {
            if(PositionModel.positionCategoryList.get(i).getId().equals(positionCategoryId)){
                return i;
            }
        }
        return null;
    }

    public static Integer getPositionIndex(String positionId ,String categoryId){
        for (int i = 0; i < PositionModel.positionMap.get(categoryId).size(); i++) {
            if(PositionModel.positionMap.get(categoryId).get(i).getId().equals(positionId)){
                return i;
            }
        }
        return null;
    }

    /**
     * Matches on the trimmed status prefix and returns a background hex colour; any other status
     * gives null. A null status throws.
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
        // Requires an exact match; trailing spaces or extra text make it false, unlike getColor
        // which trims.
        switch (status){
            case  "\u0622\u0632\u0627\u062f":
                return  true;
        }
        return false;
    }

    public static Boolean isValidToLink(String status){

        // True for an exact free status or any status containing the link marker text.
        if(status.contains("\u0627\u062f\u063a\u0627\u0645") || status.equals("\u0622\u0632\u0627\u062f")){
            return  true;
        }
        return false;
    }

    /**
     * Matches a longer phrase than isValidToLink, so a status can be linkable without passing this
     * check.
     */
    public static Boolean isEdgham(String status){

        if(status.contains("\u0627\u062f\u063a\u0627\u0645 \u0634\u062f\u0647 \u0627\u0633\u062a")){
            return  true;
        }
        return false;
    }
    public static Boolean isValidToRelease(String status){
        // Release, edit, relocation and delete all share this untrimmed prefix test; leading
        // whitespace makes them false.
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

    public static Boolean isValidToDelete(String status){
        if(status.startsWith("\u0645\u0634\u063a\u0648\u0644")){
            return true;
        }
        return false;
    }
    public static Boolean isValidToUnlink(String status){
        // Inverse test: any status containing the link marker cannot be unlinked; everything else
        // can.
        if(status.contains("\u0627\u062f\u063a\u0627\u0645") ){
            return false;
        }
        return true;
    }
    public static Boolean isValidToPrint(String status){
        // Returns false when the status contains the print marker text, true otherwise.
        if(status.contains("\u067e\u0631\u06cc\u0646\u062a") ){
            return false;
        }
        return true;
    }

    /**
     * Not Parceler-annotated; the public upper-case fields are written directly by callers.
     */
    public static class Position {

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        private String id;
        private String  title;
        private String status;
        private PositionCategory positionCategory;
        public int SFC_CPN_ID;
        public String SFC_CPN_Name;
        public int SFC_SRE_ID;
        public String SEF_Desc;
        public int LSC_LinkedID;




        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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
            this.id = id;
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
    public static class PositionCategory {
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
