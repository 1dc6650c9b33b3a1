/*
 * Declares one callback, categorizedItemClicked, which receives a CategorizedMenuModel.Item.
 */
package com.dalbelix.saffron.activity.PositionSelectorActivity;

import com.dalbelix.saffron.model.CategorizedMenuModel;

public interface OnCategorizedItemClickListener {
    void categorizedItemClicked(CategorizedMenuModel.Item item);
}
