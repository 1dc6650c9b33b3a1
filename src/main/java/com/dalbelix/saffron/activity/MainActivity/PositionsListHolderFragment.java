/*
 * Shows one category's positions as a list inside MainActivity's paged view and turns a tap on a
 * position into a menu of actions for it. newInstance packs the tab index, the position list and
 * the category into arguments, and onCreate unpacks them. onCreateView then reloads the category's
 * positions from PositionModel and wraps each in a colored CategorizedMenuModel.Item for a
 * CategorizedMenuItemAdapterV2, with this fragment passed as the click listener. The fragment
 * itself is handed to each MenuDialog, and jobDone forwards any report it receives to
 * MainActivity. On resume it syncs MainActivity's static category strip and scroll with its index,
 * and the list's scroll listener toggles MainActivity's swipe-refresh.
 */
package com.dalbelix.saffron.activity.MainActivity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.activity.PositionSelectorActivity.OnCategorizedItemClickListener;
import com.dalbelix.saffron.activity.ui.unused.PositionPageViewModel;
import com.dalbelix.saffron.adapter.OrderFoodListAdapter;
import com.dalbelix.saffron.adapter.PositionListRecyclerViewAdapter;
import com.dalbelix.saffron.component.menu.MenuDialog;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.databinding.FragmentPositionListBinding;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.AmountOfValuesToPay;
import com.dalbelix.saffron.model.CategorizedMenuModel;
import com.dalbelix.saffron.model.FoodModel;
import com.dalbelix.saffron.model.IdName;
import com.dalbelix.saffron.model.MenuModel;
import com.dalbelix.saffron.model.PositionModel;
import com.dalbelix.saffron.model.WebServiceResult;
import com.dalbelix.saffron.utils.GlobalValues;
import com.dalbelix.saffron.utils.PreferencesUtils;
import com.dalbelix.saffron.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import leo.utils.StringUtils;

/**
 * Implements CEO so it can be handed to MenuDialog as the receiver of reports. It implements
 * OnCategorizedItemClickListener so the V2 adapter can deliver row taps.
 */
public class PositionsListHolderFragment extends Fragment implements CEO, OnCategorizedItemClickListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate; the two must stay in step.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_POSITIONS_LIST = "list_of_positions";
    private static final String ARG_CURRENT_CATEGORY = "current_category";
    private static final String TAG = "PositionsListHolderFrag";
    private PositionPageViewModel positionPageViewModel;
    public static LinearLayoutManager staticLayoutManager = null;
    private FragmentPositionListBinding binding;
    private OrderFoodListAdapter ofla;

    /**
     * Set from ARG_SECTION_NUMBER; it is the slot selected and scrolled to in MainActivity's
     * category strip when this page resumes. It stays 1 if the fragment is built without
     * arguments.
     */
    int index = 1; // tab position;
    ArrayList<PositionModel.Position> positionsArrayList = new ArrayList<>();
    PositionModel.PositionCategory currentCategory = null;
    /**
     * Stays null when the category is missing or has no id, which makes onCreateView clear the
     * adapter.
     */
    List<PositionModel.Position> listOfPositionsInThisCategory = null;
    ListView positionsListView = null;
    int targetPosition = 0;

    private String sourcePositionId;

    public PositionsListHolderFragment() {
    }

    /**
     * Takes ArrayList rather than List because Bundle.putSerializable needs a Serializable value;
     * the category must be Serializable for the same reason.
     */
    public static PositionsListHolderFragment newInstance(ArrayList<PositionModel.Position> positions, PositionModel.PositionCategory category, int index) {
        PositionsListHolderFragment fragment = new PositionsListHolderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, index);
        args.putSerializable(ARG_POSITIONS_LIST, positions);
        args.putSerializable(ARG_CURRENT_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments (plain constructor) the defaults remain: index 1, an empty list
            // and a null category, so onCreateView shows no rows.
            index = getArguments().getInt(ARG_SECTION_NUMBER);
            // Unchecked cast; the value must be the ArrayList stored by newInstance.
            positionsArrayList = (ArrayList<PositionModel.Position>) getArguments().getSerializable(ARG_POSITIONS_LIST);
            currentCategory = (PositionModel.PositionCategory) getArguments().getSerializable(ARG_CURRENT_CATEGORY);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager attaches the returned root to the
        // container itself.
        binding = FragmentPositionListBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        positionsListView = binding.listViewPositions;
        if (positionsListView != null) {
            if (currentCategory != null && currentCategory.getId() != null) {
                // Rows are fetched by category id from PositionModel each time the view is
                // rebuilt, not taken from the argument list, so a recreated page shows
                // PositionModel's current data.
                listOfPositionsInThisCategory = PositionModel.getPositionList(currentCategory.getId());
                populateListAdapterForThisFragment(listOfPositionsInThisCategory, currentCategory);
            }
            // Covers both a missing category id and a null result from getPositionList. In the
            // second case populateListAdapterForThisFragment has already set an empty adapter,
            // which is replaced by null here.
            if (listOfPositionsInThisCategory == null) {
                positionsListView.setAdapter(null);
            }
        }
        return root;
    }

    /**
     * Maps each position to one Item: its title, its status with line breaks joined by " / " (e.g.
     * "A\nB" becomes "A / B"), a button background and the position itself as data. Background and
     * text colors are derived from its English status array. currentCategory must be non-null and
     * every status non-null, since both are dereferenced.
     */
    private void populateListAdapterForThisFragment(List<PositionModel.Position> listOfPositionsInThisCategory, PositionModel.PositionCategory currentCategory) {
        ArrayList<CategorizedMenuModel.Item> items = new ArrayList<>();
        List<PositionModel.Position> positions = listOfPositionsInThisCategory;
        if (positions != null) {
            for (PositionModel.Position p : positions) {
                CategorizedMenuModel.Item i = new CategorizedMenuModel.Item(p.getTitle(), p.getStatus().replace("\n", " / "), getResources().getDrawable(R.mipmap.button), p, false);
                int penStickColor = PositionModel.getBackgroundColor(p.getEnglishStatusArray());
                i.setBackgroundColor(penStickColor);
                int lableColor = PositionModel.getTextColor(p.getEnglishStatusArray());
                i.setTextColor(lableColor);
                items.add(i);
            }
        }
        new CategorizedMenuModel.CategorizedItems(
                currentCategory.getName(), items, getOnItemClickListener());


        if (positionsListView != null) {

            // The fragment is passed as the adapter's third argument, as an
            // OnCategorizedItemClickListener that can receive categorizedItemClicked calls.
            CategorizedMenuItemAdapterV2 positionListsAdapater = new CategorizedMenuItemAdapterV2(items,
                    getContext(),
                    this
            );
            positionsListView.setAdapter(positionListsAdapater);
            // A null divider removes the separator lines between rows.
            positionsListView.setDivider(null);
            // Installed after the adapter so the swipe-refresh gating tracks this list's scroll
            // position.
            fixScrollInsideSwipeView(positionsListView);
        }
    }

    /**
     * Builds an AdapterView listener that reads the tapped Item through parent.getItemAtPosition.
     * It then builds the same action menu as categorizedItemClicked, so rule changes must be made
     * in both places. Each MenuModel carries a string action code ("-1" for the status line, "0"
     * to "9" for actions) that travels with the position into the dialog.
     */
    private AdapterView.OnItemClickListener getOnItemClickListener() {
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.d(TAG, "onItemClick");
                ArrayList<MenuModel> menuArrayList = new ArrayList<>();

                CategorizedMenuModel.Item dataHolderObject = (CategorizedMenuModel.Item) parent.getItemAtPosition(position);
                // The Item's data is the Position stored by populateListAdapterForThisFragment;
                // any other data type would fail this cast.
                final PositionModel.Position position1 = (PositionModel.Position) dataHolderObject.getData();

                MenuModel mi = new MenuModel("وضعیت", position1.getStatus(), null, "-1", null, position1);
                menuArrayList.add(mi);

                // Print (code "8") needs a configured printer (MainActivity.printer non-zero) and
                // print permission.
                if (MainActivity.printer != 0 && DataCenter.hasPermission("print")) {

                    // Printing is offered only when ordering is not possible: the position can't
                    // take orders, or the user lacks add permission. Merged positions never get
                    // it.
                    if (!PositionModel.isValidToOrder(position1.getEnglishStatusArray()) || !DataCenter.hasPermission("add")) {
                        if (!PositionModel.isMerged(position1.getEnglishStatusArray())) {
                            mi = new MenuModel("چاپ فاکتور", null, "#BDBDBD", "8", null, position1);
                            menuArrayList.add(mi);
                        }
                    }
                }

                if (PositionModel.isValidToOrder(position1.getEnglishStatusArray()) && DataCenter.hasPermission("add")) {
                    mi = new MenuModel("سفارش", null, "#BDBDBD", "0", null, position1);
                    menuArrayList.add(mi);
                }
                if (PositionModel.isValidToEdit(position1.getEnglishStatusArray()) && DataCenter.hasPermission("edit")) {
                    mi = new MenuModel("ویرایش", null, "#BDBDBD", "1", null, position1);
                    menuArrayList.add(mi);
                }
                // Link ("2") and unlink ("3") never appear together. An edgham position gets only
                // unlink; any other linkable position gets only link.
                if (PositionModel.isValidToLink(position1.getEnglishStatusArray())
                        && !PositionModel.isEdgham(position1.getEnglishStatusArray())
                ) {
                    mi = new MenuModel("ادغام", null, "#BDBDBD", "2", null, position1);
                    menuArrayList.add(mi);
                }
                if (PositionModel.isEdgham(position1.getEnglishStatusArray())) {
                    mi = new MenuModel("حذف ادغام", null, "#BDBDBD", "3", null, position1);
                    menuArrayList.add(mi);
                }


                // A positive deposit adds a second code "-1" entry showing the assigned person's
                // name.
                if (position1.getDepositCost() > 0) {
                    MenuModel mm = new MenuModel("شخص", position1.SFC_CPN_Name, null, "-1", null, position1, position1.SFC_CPN_Name);
                    menuArrayList.add(mm);
                }
                // && binds tighter than ||, so this reads ALLOW && ((not Saffron && deposit <= 0)
                // || Saffron). A Saffron login passes whatever the deposit; any other login with a
                // deposit is skipped.
                if (GlobalValues.ALLOW_ASSIGN_PERSON_TO_FACTOR && (!DataCenter.loginModel.isSaffron && position1.getDepositCost() <= 0 || DataCenter.loginModel.isSaffron)) {

                    if (!PositionModel.isValidToOrder(position1.getEnglishStatusArray()) && !PositionModel.isPaidButNotFreedUp(position1.getEnglishStatusArray())) {

                        if (position1.SFC_CPN_ID != 0 && position1.SFC_CPN_ID > 0 && position1.SFC_CPN_Name != null) {
                            Log.d("MainAct", "onItemClick: assign person");
                            mi = new MenuModel("انتخاب شخص", null, "#BDBDBD", "7", null, position1, position1.SFC_CPN_Name);

                            menuArrayList.add(mi);
                            DataCenter.cpn_idName.put(position1.getId() + "", new IdName(position1.SFC_CPN_ID, position1.SFC_CPN_Name));
                            Log.d("MainAct", "onItemClick: deposite cost=" + position1.getDepositCost());

                            Log.d(TAG, "person: " + position1.SFC_CPN_Name);
                        } else {
                            Log.d("MainAct", "onItemClick: is edgham" + PositionModel.isEdgham(position1.getEnglishStatusArray()));

                            if (!PositionModel.isEdgham(position1.getEnglishStatusArray())) {

                                if (DataCenter.cpn_idName.get(position1.getId() + "") != null && MainActivity.showSelectedPerson == 1) {
                                    mi = new MenuModel("انتخاب شخص", null, "#BDBDBD", "7", null, position1, DataCenter.cpn_idName.get(position1.getId() + "").name);
                                    menuArrayList.add(mi);
                                } else if (!StringUtils.isNullOrWhiteSpace(position1.getAttendantName())) {
                                    mi = new MenuModel("انتخاب شخص", null, "#BDBDBD", "7", null, position1, position1.getAttendantName());
                                    menuArrayList.add(mi);
                                } else {
                                    mi = new MenuModel("انتخاب شخص", null, "#BDBDBD", "7", null, position1);
                                    menuArrayList.add(mi);
                                }

                            }
                        }
                    }
                }
                // Release ("4"), free-up ("9") and relocation ("5") depend only on status, with no
                // permission check.
                if (PositionModel.isValidToRelease(position1.getEnglishStatusArray())) {
                    mi = new MenuModel("تسویه", null, "#BDBDBD", "4", null, position1);
                    menuArrayList.add(mi);
                }
                if (PositionModel.isValidToFreeUpTable(position1.getEnglishStatusArray())) {
                    mi = new MenuModel("آزاد کردن میز", null, "#BDBDBD", "9", null, position1);
                    menuArrayList.add(mi);
                }
                if (PositionModel.isValidToRelocation(position1.getEnglishStatusArray())) {
                    mi = new MenuModel("جابجایی", null, "#BDBDBD", "5", null, position1);
                    menuArrayList.add(mi);
                }

                // Delete ("6") also needs delete permission and is drawn with the alert background
                // resource.
                if (PositionModel.isValidToDelete(position1.getEnglishStatusArray()) && DataCenter.hasPermission("delete")) {
                    mi = new MenuModel("حذف سفارش", null, "#BDBDBD", "6", null, position1, R.drawable.button_alert_rounded_background);
                    menuArrayList.add(mi);
                }

                // The title is the position's title; the "MENU-LOCATION" tag is passed along with
                // the fragment and the built list.
                MenuDialog menuDialog = new MenuDialog(PositionsListHolderFragment.this, position1.getTitle(), menuArrayList, "MENU-LOCATION");
                menuDialog.show();
            }

        };
        return listener;
    }

    /**
     * Lets MainActivity's swipe-refresh start only while this list is at its very top. Otherwise a
     * downward drag in the middle of the list would trigger a refresh instead of scrolling.
     */
    private void fixScrollInsideSwipeView(ListView posList) {
        posList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Stays 0 for an empty list, so refresh remains enabled when there are no rows.
                int topRowVerticalPosition = 0;
                if (posList != null && posList.getChildCount() != 0) {
                    topRowVerticalPosition = posList.getChildAt(0).getTop();
                }
                if (MainActivity.swipeRefreshLayout != null) {
                    // Example: with row 0 first visible and its top at -20 px, the list is partly
                    // scrolled, so refresh is disabled. At top 0 it is enabled again.
                    MainActivity.swipeRefreshLayout.setEnabled((firstVisibleItem == 0 && topRowVerticalPosition >= 0));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding because the fragment can outlive its view; onCreateView inflates a new
        // one.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("VHB_TAG", "Index:" + index + "--" + this.getId() + ":TAG:" + this.getTag());
        // Runs on every resume, so swiping to this page highlights and scrolls to its entry in the
        // category strip.
        updateSelectedCategory();
    }

    /**
     * Marks index as selected through PositionListRecyclerViewAdapter's static method, then
     * notifies MainActivity's adapter so the highlight is redrawn. Nothing happens if that adapter
     * is not yet set.
     */
    private void updateSelectedCategory() {
        if (MainActivity.staticPositionButtonsAdapter != null) {
            PositionListRecyclerViewAdapter.updateSelectedPosition(index);
            MainActivity.staticPositionButtonsAdapter.notifyDataSetChanged();
            if (MainActivity.smoothScroller != null && MainActivity.staticLayoutManager != null) {
                // After a refresh the strip jumps straight to the slot; otherwise it animates with
                // the shared smooth scroller, whose target must be set before startSmoothScroll.
                if (MainActivity.refreshInProgress) {
                    MainActivity.staticLayoutManager.scrollToPosition(index);
                } else {
                    MainActivity.smoothScroller.setTargetPosition(index);
                    MainActivity.staticLayoutManager.startSmoothScroll(MainActivity.smoothScroller);
                }
            }
            // Cleared here so only the first resume after a refresh jumps; later page changes
            // animate.
            MainActivity.refreshInProgress = false;
        }
    }


    @Override
    public void jobDone(String reporter, String resultCode, Object dataContainer, Object tag) {
        ((MainActivity) getActivity()).jobDone(reporter, resultCode, dataContainer, tag);
        return;
    }

    @Override
    public Handler getHandler() {
        // Returns null to CEO callers; this fragment exposes no Handler.
        return null;
    }

    /**
     * Updates food data in the background, then fetches the invoice total and shows a dialog of
     * allowed settlement types for one position.
     */
    private class SettlementProcessAsyncTask extends AsyncTask<Void, Void, Void> {
        private final PositionModel.Position position;
        public SettlementProcessAsyncTask(PositionModel.Position position1) {
            position = position1;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Uses the assigned person id when one is set (greater than 0), and otherwise the
            // position id.
            if (position.SFC_CPN_ID > 0) {
                FoodModel.update(MainActivity.context, 1, position.SFC_CPN_ID, true);
            } else {
                FoodModel.update(MainActivity.context, 1, position.getId(), true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Runs from onPostExecute, so the lookup happens on the UI thread after the background
            // update finishes.
            WebServiceResult<AmountOfValuesToPay> webServiceReuslt = DataCenter.getOrderSum("" + position.getId(), false);
            if (webServiceReuslt.getErrorCode() != 0) {
                // Error -80166 shows only the server's description as a warning; every other
                // non-zero code shows code and description as an error. Either way no menu is
                // shown.
                if (webServiceReuslt.getErrorCode() == -80166)
                    ToastUtils.showMagicLongToast(MainActivity.context, webServiceReuslt.getErrorDescription(), ToastUtils.MagicToastType.Warning);
                else
                    ToastUtils.showMagicLongToast(MainActivity.context, "خطا در دریافت مبلغ فاکتور " + webServiceReuslt.getErrorCode() + ":" + webServiceReuslt.getErrorDescription(), ToastUtils.MagicToastType.Error);

                return;
            }
            // The result, the customer debt and the invoice value must all be present before
            // amounts are formatted.
            if (webServiceReuslt.getResult() == null || webServiceReuslt.getResult().customerDebt == null || webServiceReuslt.getResult().factorValue == null) {
                ToastUtils.showMagicLongToast(MainActivity.context, "خطا در دریافت مبلغ فاکتور - سرفصلهای فاکتور ارسال نشده است", ToastUtils.MagicToastType.Error);
                return;
            }
            BigDecimal sum = webServiceReuslt.getResult().factorValue;
            BigDecimal customerDebt = webServiceReuslt.getResult().customerDebt;
            boolean servicValueIsPendingToFinalCalculation = webServiceReuslt.getResult().serviceValueIsPendingToFinalCalculation;
            if (!(sum != null && customerDebt != null)) {
                ToastUtils.showMagicLongToast(MainActivity.context, "خطا در دریافت مبلغ فاکتور - کد 123", ToastUtils.MagicToastType.Error);
                return;
            }
            // While the service fee is still pending, only an info toast is shown and settlement
            // is not offered.
            if (servicValueIsPendingToFinalCalculation) {
                ToastUtils.showMagicLongToast(MainActivity.context, R.string.SERVICE_FEE_IS_PENDING_TO_FINAL_CALCULATION, ToastUtils.MagicToastType.Info);
                return;
            }
            int bankIdSavedInPreferences = PreferencesUtils.readBankIDFromPreferences();
            ArrayList<MenuModel> menuArrayList = new ArrayList<>();
            // The first entry shows the invoice total with the current currency label under code
            // "-2"; the rest are settlement types keyed by their label.
            MenuModel mi = new MenuModel("مبلغ صورت حساب: " + StringUtils.formatSimpleMoney(sum.toPlainString()) + " " + DataCenter.getCurrentCurrencySymbol().getLabel(), "مشاهده جزئیات فاکتور", "#ffffff", "-2", null, position);
            menuArrayList.add(mi);
            int cardReaderDisabledIndex = -1;
            boolean isdisplayedOnce = false;
            // Each settlement type's numeric id chooses its branch, and the branches are else-if.
            // Id 1 always takes the cash branch, even if it matches the saved bank id. Id 3 takes
            // the card-reader branch on Saffron logins.
            for (String key : DataCenter.getSettlementType().keySet()) {
                int id = (Integer) DataCenter.getSettlementType().get(key);
                Log.d(TAG, "jobDone: settle id=" + id);
                Log.d(TAG, "jobDone: settle bank id=" + bankIdSavedInPreferences);
                if (id == 1) {
                    if (DataCenter.hasPermission("SettlementFactorInCash")) {
                        mi = new MenuModel(key, null, "#BDBDBD", DataCenter.getSettlementType().get(key) + "", null, position);
                        menuArrayList.add(mi);
                        Log.d(TAG, "jobDone:settle add " + key);
                    }
                } else if (DataCenter.loginModel.isSaffron && id == 3) {
                    if (DataCenter.hasPermission("SettlementFactorByCardReader")) {
                        mi = new MenuModel(key, null, "#BDBDBD", DataCenter.getSettlementType().get(key) + "", R.drawable.ic_credit_card_check_outline_white_48dp, position);
                        menuArrayList.add(mi);
                        Log.d(TAG, "jobDone:settle add " + key);
                    }
                } else if (bankIdSavedInPreferences == id && PreferencesUtils.isAndroidPosEnabled() && DataCenter.hasPermission("SettlementFactorByCardReader")) {
                    mi = new MenuModel(key, "متصل به اندروید پوز", "#FFF", DataCenter.getSettlementType().get(key) + "", R.drawable.ic_credit_card_check_outline_white_48dp, position);
                    menuArrayList.add(mi);
                    Log.d(TAG, "jobDone:settle add " + key);
                } else if (PreferencesUtils.isAndroidPosEnabled()) {
                    if (DataCenter.hasPermission("SettlementFactorByCardReader")) {
                        mi = new MenuModel(key, null, "#BDBDBD", DataCenter.getSettlementType().get(key) + "", null, position);
                        menuArrayList.add(mi);
                        Log.d(TAG, "jobDone:settle add " + key);
                        if (isdisplayedOnce && cardReaderDisabledIndex != -1 && cardReaderDisabledIndex <= menuArrayList.size() - 1) {
                            menuArrayList.remove(cardReaderDisabledIndex);
                        }
                    }
                } else {
                    if (DataCenter.hasPermission("SettlementFactorByCardReader")) {
                        mi = new MenuModel(key, null, "#BDBDBD", DataCenter.getSettlementType().get(key) + "", null, position);
                        menuArrayList.add(mi);
                        Log.d(TAG, "jobDone:settle add " + key);
                    }
                }
            }
            // A hint appears only when the customer debt is above zero, e.g. a debt of 1200 puts
            // the formatted 1200 and currency label into the text.
            String hint = null;
            if (customerDebt.compareTo(BigDecimal.ZERO) > 0)
                hint = "میزان بدهی قبلی مشتری معادل " + StringUtils.formatSimpleMoney(customerDebt.toPlainString()) + " " + DataCenter.getCurrentCurrencySymbol().getLabel() + " می باشد. در صورت تمایل به تسویه این مبلغ یا بخشی از آن باید به صندوق مراجعه شود.";

            // Built on MainActivity's static context rather than the fragment, under the
            // "SETTLEMENT-TYPE" tag.
            MenuDialog menuDialog = new MenuDialog(MainActivity.context, "نحوه تسویه حساب", menuArrayList, "SETTLEMENT-TYPE", hint);
            // The window background is replaced with a transparent drawable before show.
            menuDialog.getWindow().setBackgroundDrawableResource(R.drawable.ns_box_index_transparent);
            menuDialog.show();
        }

    }

    private void continueSettlemtnProcess(PositionModel.Position position) {
        // AsyncTask.execute must be called from the main thread, and each task instance runs once,
        // so a new one is built per call.
        new SettlementProcessAsyncTask(position).execute();
    }

    @Override
    public void categorizedItemClicked(CategorizedMenuModel.Item item) {
        Log.d(TAG, "onItemClick");
        ArrayList<MenuModel> menuArrayList = new ArrayList<>();

        // The Item's data must be a Position, as set by populateListAdapterForThisFragment.
        final PositionModel.Position position1 = (PositionModel.Position) item.getData();

        MenuModel mi = new MenuModel("وضعیت", position1.getStatus(), null, "-1", null, position1);
        menuArrayList.add(mi);

        // Print entry, with the same printer, permission and not-merged rules as the other
        // listener.
        if (MainActivity.printer != 0 && DataCenter.hasPermission("print")) {

            if (!PositionModel.isValidToOrder(position1.getEnglishStatusArray()) || !DataCenter.hasPermission("add")) {
                if (!PositionModel.isMerged(position1.getEnglishStatusArray())) {
                    mi = new MenuModel("چاپ فاکتور", null, "#BDBDBD", "8", null, position1);
                    menuArrayList.add(mi);
                }
            }
        }

        if (PositionModel.isValidToOrder(position1.getEnglishStatusArray()) && DataCenter.hasPermission("add")) {
            mi = new MenuModel("سفارش", null, "#BDBDBD", "0", null, position1);
            menuArrayList.add(mi);
        }
        if (PositionModel.isValidToEdit(position1.getEnglishStatusArray()) && DataCenter.hasPermission("edit")) {
            mi = new MenuModel("ویرایش", null, "#BDBDBD", "1", null, position1);
            menuArrayList.add(mi);
        }
        if (PositionModel.isValidToLink(position1.getEnglishStatusArray())
                && !PositionModel.isEdgham(position1.getEnglishStatusArray())
        ) {
            mi = new MenuModel("ادغام", null, "#BDBDBD", "2", null, position1);
            menuArrayList.add(mi);
        }
        if (PositionModel.isEdgham(position1.getEnglishStatusArray())) {
            mi = new MenuModel("حذف ادغام", null, "#BDBDBD", "3", null, position1);
            menuArrayList.add(mi);
        }


        if (position1.getDepositCost() > 0) {
            MenuModel mm = new MenuModel("شخص", position1.SFC_CPN_Name, null, "-1", null, position1, position1.SFC_CPN_Name);
            menuArrayList.add(mm);
        }
        // Person assignment ("7") needs the global flag and the same Saffron/deposit gate. It is
        // offered only when the position can't take orders and isn't paid-but-not-freed.
        if (GlobalValues.ALLOW_ASSIGN_PERSON_TO_FACTOR && (!DataCenter.loginModel.isSaffron && position1.getDepositCost() <= 0 || DataCenter.loginModel.isSaffron)) {

            if (!PositionModel.isValidToOrder(position1.getEnglishStatusArray()) && !PositionModel.isPaidButNotFreedUp(position1.getEnglishStatusArray())) {

                // With a known person (id above 0 and a name), the name is shown and cached in
                // DataCenter.cpn_idName under the position id as a string. Later taps can show it
                // from there.
                if (position1.SFC_CPN_ID != 0 && position1.SFC_CPN_ID > 0 && position1.SFC_CPN_Name != null) {
                    Log.d("MainAct", "onItemClick: assign person");
                    mi = new MenuModel("انتخاب شخص", null, "#BDBDBD", "7", null, position1, position1.SFC_CPN_Name);

                    menuArrayList.add(mi);
                    DataCenter.cpn_idName.put(position1.getId() + "", new IdName(position1.SFC_CPN_ID, position1.SFC_CPN_Name));
                    Log.d("MainAct", "onItemClick: deposite cost=" + position1.getDepositCost());

                    Log.d(TAG, "person: " + position1.SFC_CPN_Name);
                } else {
                    Log.d("MainAct", "onItemClick: is edgham" + PositionModel.isEdgham(position1.getEnglishStatusArray()));

                    // Edgham positions without a known person get no assign entry at all.
                    if (!PositionModel.isEdgham(position1.getEnglishStatusArray())) {

                        // The name shown is chosen in order: the cached person when
                        // MainActivity.showSelectedPerson is 1, then a non-blank attendant name,
                        // then none. Example: with no cache and attendant "Ali", "Ali" is shown.
                        if (DataCenter.cpn_idName.get(position1.getId() + "") != null && MainActivity.showSelectedPerson == 1) {
                            mi = new MenuModel("انتخاب شخص", null, "#BDBDBD", "7", null, position1, DataCenter.cpn_idName.get(position1.getId() + "").name);
                            menuArrayList.add(mi);
                        } else if (!StringUtils.isNullOrWhiteSpace(position1.getAttendantName())) {
                            mi = new MenuModel("انتخاب شخص", null, "#BDBDBD", "7", null, position1, position1.getAttendantName());
                            menuArrayList.add(mi);
                        } else {
                            mi = new MenuModel("انتخاب شخص", null, "#BDBDBD", "7", null, position1);
                            menuArrayList.add(mi);
                        }

                    }
                }
            }
        }
        // Release, free-up, relocation and delete follow, in the same order and under the same
        // rules as the other listener.
        if (PositionModel.isValidToRelease(position1.getEnglishStatusArray())) {
            mi = new MenuModel("تسویه", null, "#BDBDBD", "4", null, position1);
            menuArrayList.add(mi);
        }
        if (PositionModel.isValidToFreeUpTable(position1.getEnglishStatusArray())) {
            mi = new MenuModel("آزاد کردن میز", null, "#BDBDBD", "9", null, position1);
            menuArrayList.add(mi);
        }
        if (PositionModel.isValidToRelocation(position1.getEnglishStatusArray())) {
            mi = new MenuModel("جابجایی", null, "#BDBDBD", "5", null, position1);
            menuArrayList.add(mi);
        }

        if (PositionModel.isValidToDelete(position1.getEnglishStatusArray()) && DataCenter.hasPermission("delete")) {
            mi = new MenuModel("حذف سفارش", null, "#BDBDBD", "6", null, position1, R.drawable.button_alert_rounded_background);
            menuArrayList.add(mi);
        }

        // Shown with the fragment as receiver and the "MENU-LOCATION" tag, matching the ListView
        // path.
        MenuDialog menuDialog = new MenuDialog(PositionsListHolderFragment.this, position1.getTitle(), menuArrayList, "MENU-LOCATION");
        menuDialog.show();
    }
}
