/*
 * Every constructor goes through the six-argument one, and the two longer ones then set either
 * subTitle or backgroundResourceId, so the other stays null. There are no setters, so the fields
 * never change after construction.
 */
package com.dalbelix.saffron.model;

/**
 * One entry of MenuDialog; a null color shows the entry as disabled.
 */
public class MenuModel {

    private String title;
    private String description;
    private String color;
    private String uniqueId;
    private Integer icon;
    private Object dataContainer;
    private String subTitle;
    private Integer backgroundResourceId;

    public MenuModel(String title, String description, String color, String uniqueId, Integer icon, Object dataContainer) {
        this.title = title;
        this.description = description;
        this.color = color;
        this.uniqueId = uniqueId;
        this.icon = icon;
        this.dataContainer = dataContainer;
    }

    /**
     * The overloads differ only in the seventh argument: a String picks this one and an int the
     * next, and a literal null can only match this one, since an int cannot be null.
     */
    public MenuModel(String title, String description, String color, String uniqueId, Integer icon, Object dataContainer, String subTitle) {
        this(title, description, color, uniqueId, icon, dataContainer);
        this.subTitle = subTitle;
    }

    public MenuModel(String title, String description, String color, String uniqueId, Integer icon, Object dataContainer, int backgroundResourceId) {
        this(title, description, color, uniqueId, icon, dataContainer);
        // The int is boxed into the Integer field, so getBackgroundResourceId is null only when
        // another constructor was used.
        this.backgroundResourceId = backgroundResourceId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getColor() {
        return color;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Integer getIcon() {
        return icon;
    }

    public Object getDataContainer() {
        return dataContainer;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public Integer getBackgroundResourceId() {
        return backgroundResourceId;
    }
}
