/*
 * RecyclerView adapter that draws one button per position category and highlights the one whose
 * index matches a selected index. The index is static, so it is shared by every instance, and it
 * can be set from outside with updateSelectedPosition or setSelectedCategoryIndex. Binding a
 * holder installs a click listener that reports the category and its adapter position to the
 * supplied MainActivity.OnItemClickListener. The holder's own onClick, which moves the selection
 * and pages MainActivity.positionViewPager, is set in the constructor, but bind replaces it on
 * every bind.
 */
package com.dalbelix.saffron.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.model.PositionModel;

import java.util.ArrayList;

public class PositionListRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * -1 means no category is selected, so no button gets the selected style.
     */
    static int mSelectedCategoryIndex = -1;
    ArrayList<PositionModel.PositionCategory> mPositionCategories;
    MainActivity.OnItemClickListener mListener;
    private Activity mActivity;

    public static void updateSelectedPosition(int selectedPosition) {
        setSelectedCategoryIndex(selectedPosition);
    }

    public PositionListRecyclerViewAdapter(Activity currnectActivity, ArrayList<PositionModel.PositionCategory> positionCategories, MainActivity.OnItemClickListener listener) {
        this.mPositionCategories = positionCategories;
        this.mListener = listener;
        this.mActivity = currnectActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mActivity.getLayoutInflater().inflate(R.layout.position_category_button_adapter_item, parent, false);
        PositionCategoryButtonViewHolder positionCategoryButtonViewHolder = new PositionCategoryButtonViewHolder(v);

        return positionCategoryButtonViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is always below the list size here, so the modulo leaves it unchanged, and an
        // empty list gives zero items, so this is never reached with size 0. Both styling branches
        // set the text color and the background, so a recycled holder never keeps another button's
        // selected look.
        PositionCategoryButtonViewHolder myHolder = ((PositionCategoryButtonViewHolder) holder);
        // Binds each category to its adapter views
        myHolder.bind(mPositionCategories.get(position % mPositionCategories.size()), mListener);

        //set the background color and text color to indicate it is currently selected
        if (position == getSelectedCategoryIndex()) {
            myHolder.label.setTextColor(ContextCompat.getColor(mActivity, R.color.textColorPositionButtonSelected));
            myHolder.llBackground.setBackgroundResource(R.drawable.background_position_button_selected);
        } else {
            myHolder.label.setTextColor(ContextCompat.getColor(mActivity, R.color.textColorPositionButtonNormal));
            myHolder.label.setTextColor(ContextCompat.getColor(mActivity, R.color.textColorPositionButtonNormal));
            myHolder.llBackground.setBackgroundResource(R.drawable.background_position_button_normal);
        }
        myHolder.label.setTypeface(SaffaronConstants.Font.YekanBakhBold);
    }


    @Override
    public int getItemCount() {
        if (mPositionCategories == null)
            return 0;
        return mPositionCategories.size();
    }


    public static int getSelectedCategoryIndex() {
        return mSelectedCategoryIndex;
    }


    public static void setSelectedCategoryIndex(int selectedCategoryIndex) {
        mSelectedCategoryIndex = selectedCategoryIndex;
    }

    class PositionCategoryButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView label;
        LinearLayout llBackground;

        public PositionCategoryButtonViewHolder(View itemView) {
            super(itemView);
            this.label = itemView.findViewById(R.id.categoryLabel);
            this.llBackground = itemView.findViewById(R.id.llButtonBackground);
            // This listener is replaced by the one installed in bind.
            itemView.setOnClickListener(this);
        }

        /**
         * Ignores clicks while the holder has no adapter row (-1, RecyclerView.NO_POSITION).
         * Otherwise it redraws the old selection before the static index is overwritten, since
         * that index names the row to refresh.
         */
        @Override
        public void onClick(View v) {
            //avoid error when not valid position is selected
            if (this.getAdapterPosition() == -1)
                return;

            //refresh the previously selected item
            notifyItemChanged(getSelectedCategoryIndex());

            int selectedIndex = this.getAdapterPosition();
            setSelectedCategoryIndex(selectedIndex);


            // The pager is moved only when it exists, has an adapter and has a page at this index;
            // for example, index 3 with 3 pages is ignored.
            if (MainActivity.positionViewPager != null && MainActivity.positionViewPager.getAdapter() != null && selectedIndex < MainActivity.positionViewPager.getAdapter().getItemCount())
                MainActivity.positionViewPager.setCurrentItem(selectedIndex, true);

        }

        public void bind(final PositionModel.PositionCategory positionCategory, final MainActivity.OnItemClickListener listener) {
            this.label.setText(positionCategory.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time and may be -1 if the holder has been
                    // detached from its row.
                    listener.onItemClick(positionCategory, getAdapterPosition());
                }
            });

        }
    }

}
