/*
 * Hosts the help-center screens as fragments inside one full-screen activity. onCreate wires the
 * buttons and calls loadData. loadData reuses the login info cached in Customer or queries it
 * through CustomerManager, and renderPanel then shows the main panel or the error panel on the UI
 * thread. Each transactionTo method shows one fragment through switchContent, which pushes the
 * previous fragment onto a back stack, and then adjusts the header, the search bar and the
 * self-help entry. doBack pops that stack, and once the stack is empty it reports a close result
 * and finishes the activity.
 */
package com.fenvitix;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.customer.INTLCustomerLoginResult;
import com.fenvitix.api.customer.INTLCustomerResult;
import com.fenvitix.bean.SelfHelpToolItemInfo;
import com.fenvitix.customer.R;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.fragment.BaseFragment;
import com.fenvitix.fragment.ChatFragment;
import com.fenvitix.fragment.FaqDetailFragment;
import com.fenvitix.fragment.FaqListFragment;
import com.fenvitix.fragment.IndexFragment;
import com.fenvitix.fragment.SearchFragment;
import com.fenvitix.fragment.SelfHelpToolFragment;
import com.fenvitix.listener.INetWorkListener;
import com.fenvitix.tools.IT;
import com.fenvitix.utils.KeyBoardUtils;
import com.fenvitix.utils.LruCacheImageLoader;
import com.fenvitix.widget.HeaderBar;

import java.util.List;
import java.util.Stack;

import org.json.JSONException;

public class CustomerMainActivity extends AppCompatActivity {

    RelativeLayout mSearch;

    FragmentManager fragmentManager;
    /**
     * Fragment currently shown; it stays null until the first switchContent succeeds, and the
     * refresh button uses that null to decide whether to reload.
     */
    BaseFragment curContent;

    IndexFragment indexFragment;
    SearchFragment searchFragment;
    FaqListFragment faqsFragment;
    ChatFragment chatFragment;
    SelfHelpToolFragment selfHelpToolFragment;

    /**
     * Back stack of previously shown fragments, filled by switchContent when isPush is true;
     * cached fragments are reused, so the same instance can be pushed more than once.
     */
    Stack<Fragment> fragments = new Stack<Fragment>();
    HeaderBar hbMain;

    TextView mSelfHelpEnter;
    View mDivider;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //点击EditText外隐藏键盘
        View view = getCurrentFocus();

        // Reacts only to ACTION_DOWN, so the keyboard is hidden once per touch and not on every
        // move.
        if (view != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Views whose class lives in the android.webkit package are excluded.
            if (view instanceof EditText
                    && !view.getClass().getName().startsWith("android.webkit.")) {
                int[] coordinate = new int[2];
                view.getLocationOnScreen(coordinate);
                // Converts raw screen coordinates into the view's parent coordinates. Example: a
                // view at screen x 100 with left 20 and a touch at raw x 50 gives 50 + 20 - 100 =
                // -30, which is below 20, so the keyboard is hidden.
                float x = event.getRawX() + view.getLeft() - coordinate[0];
                float y = event.getRawY() + view.getTop() - coordinate[1];
                if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom()) {
                    KeyBoardUtils.hideInputForce(this);
                }
            }
        }
        // The event is always passed on, so the tap still reaches its target after the keyboard is
        // hidden.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Only the write permission is checked, but both the read and write permissions are
        // requested, with request code 1.
        int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, perms, 1);
        }

        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_land);
        mSearch = findViewById(R.id.tv_search_container);
        mDivider = findViewById(R.id.divider);
        mSelfHelpEnter = findViewById(R.id.self_help_enter);

        mSelfHelpEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                transactionToSelfHelpToolPage(params);
            }
        });

        final FrameLayout layoutMain = findViewById(R.id.layoutMain);
        // Records layoutMain's width in ChatConfig.frameLayoutWidth. Layout passes that report
        // width 0 are ignored, and the listener removes itself after the first nonzero width.
        layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = layoutMain.getWidth();
                if (width > 0) {
                    ChatConfig.frameLayoutWidth = width;
                    layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        hbMain = findViewById(R.id.hbMain);
        // The button wiring, fragmentManager and the first loadData are set up only when the
        // layout contains hbMain.
        if (hbMain != null) {
            hbMain.setOnBack(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doBack();
                }
            });

            ImageButton ibSearch = findViewById(R.id.tv_search);
            ibSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle();
                    transactionToSearchPage(params);
                    INTLCustomer.reportCustomerEvent("search", "");
                }
            });

            Button btnRefresh = findViewById(R.id.btnRefresh);
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While no fragment is shown, for example after the error panel appears on
                    // first load, refresh reruns loadData; otherwise the current fragment handles
                    // it.
                    if (curContent == null) {
                        loadData();
                    } else {
                        curContent.doOnRefresh();
                    }
                }
            });

            fragmentManager = getSupportFragmentManager();

            loadData();
        }

        // Registers this activity with INTLSDK before calling initialize.
        INTLSDK.setActivityCur(CustomerMainActivity.this);
        INTLSDK.initialize(this);
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // gc is called from both onPause and onStop; it only requests a collection from the
        // runtime.
        gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gc();
    }

    /**
     * Reuses a single IndexFragment and restores the help-center title, the search bar and the
     * header. The self-help entry appears only if there are items to show.
     */
    public void transactionToIndex() {
        if (indexFragment == null) {
            indexFragment = new IndexFragment();
        }

        switchContent(indexFragment, null, true);

        String title = INTLCustomer.getLanguageWithKey("helpCenter");
        setHeaderTitle(title);
        if (mSearch != null) mSearch.setVisibility(View.VISIBLE);
        if (hbMain != null) hbMain.setVisibility(View.VISIBLE);
        showSelfHelpEntranceIfNeeded();
    }

    public void transactionToFaqDetail(Bundle params) {
        // A new FaqDetailFragment is created on every call, so each opened detail is a separate
        // instance on the stack.
        FaqDetailFragment faqDetailFragment = new FaqDetailFragment();

        switchContent(faqDetailFragment, params, true);
        if (mSearch != null) mSearch.setVisibility(View.GONE);
        hideHelpEntrance();
        if (hbMain != null) {
            hbMain.setVisibility(View.VISIBLE);
        }
    }

    public void transactionToFaqs(Bundle params) {
        if (faqsFragment == null) {
            faqsFragment = new FaqListFragment();
        }

        // Header visibility is left unchanged here, so it keeps whatever the previous screen set.
        switchContent(faqsFragment, params, true);
        if (mSearch != null) mSearch.setVisibility(View.GONE);
        hideHelpEntrance();
    }

    public void transactionToSearchPage(Bundle params) {
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
        }

        switchContent(searchFragment, params, true);

        // switchContent also hides the header for the search page, but it skips all work when
        // search is already current, so hiding it here covers that case too.
        if (hbMain != null) {
            hbMain.setVisibility(View.GONE);
        }
    }

    public void transactionToSelfHelpToolPage(Bundle params) {
        if (selfHelpToolFragment == null) {
            selfHelpToolFragment = new SelfHelpToolFragment();
        }

        // Shows the self-help fragment; the entry, its divider and the search bar are made
        // INVISIBLE so they keep their layout space.
        switchContent(selfHelpToolFragment, params, true);

        if (mSelfHelpEnter != null) {
            mSelfHelpEnter.setVisibility(View.INVISIBLE);
            mDivider.setVisibility(View.INVISIBLE);
        }

        if (mSearch != null) {
            mSearch.setVisibility(View.INVISIBLE);
        }

        if (hbMain != null) {
            String title = INTLCustomer.getLanguageWithKey("selfHelpTool");
            setHeaderTitle(title);
            hbMain.setVisibility(View.VISIBLE);
        }
    }

    public void transactionToChat() {
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
        }

        // Chat passes no arguments, so the fragment's arguments are replaced with null.
        switchContent(chatFragment, null, true);

        String title = INTLCustomer.getLanguageWithKey("liveChat");
        setHeaderTitle(title);

        if (mSearch != null) mSearch.setVisibility(View.GONE);
        hideHelpEntrance();
        if (hbMain != null) {
            hbMain.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each back press pops one fragment and shows it without pushing, so the stack shrinks by one.
     * Example: index to faqs to detail leaves the stack as index, faqs; one back shows faqs,
     * another shows index, and a third closes the screen.
     */
    public void doBack() {
        if (fragments.empty()) {
            cleanAndClose();
        } else {
            Fragment cur = fragments.pop();
            if (cur != null) {
                switchContent((BaseFragment) cur, null, false);
                //重置头部
                if (cur == indexFragment) {
                    String title = INTLCustomer.getLanguageWithKey("helpCenter");
                    setHeaderTitle(title);
                    mSearch.setVisibility(View.VISIBLE);
                    showSelfHelpEntranceIfNeeded();
                } else if (cur == chatFragment) {
                    String title = INTLCustomer.getLanguageWithKey("liveChat");
                    setHeaderTitle(title);
                    mSearch.setVisibility(View.GONE);
                    hideHelpEntrance();
                }
            } else {
                cleanAndClose();
            }
        }
    }

    /**
     * Only ever shows the entry; when the item list is empty, an earlier hide stays in effect.
     */
    private void showSelfHelpEntranceIfNeeded() {
        if (mSelfHelpEnter != null) {
            List<SelfHelpToolItemInfo> infos = SelfHelpToolItemInfo.getSelfHelpItems();
            if (!infos.isEmpty()) {
                mSelfHelpEnter.setVisibility(View.VISIBLE);
                mDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideHelpEntrance() {
        if (mSelfHelpEnter != null) {
            mSelfHelpEnter.setVisibility(View.INVISIBLE);
            mDivider.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Passes a result carrying fixed method and message type ids to IT.onPluginRetCallback with a
     * newly created sequence id. It then clears the image cache and finishes the activity.
     */
    private void cleanAndClose() {
        INTLCustomerResult result = new INTLCustomerResult(0);

        result.method_id_ = 1101;
        result.msg_type_ = 100;

        IT.onPluginRetCallback(result.method_id_, result, IT.createSequenceId());

        LruCacheImageLoader.getInstance().clean();
        finish();
    }

    private void switchContent(BaseFragment cur, Bundle params, Boolean isPush) {
        // Does nothing when the requested fragment is already current, so nothing is pushed and no
        // transaction is made.
        if (curContent != cur) {
            try {

                if (cur == searchFragment) {
                    if (hbMain != null) {
                        hbMain.setVisibility(View.GONE);
                    }
                } else if (cur == indexFragment) {
                    hbMain.setVisibility(View.VISIBLE);
                }

                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // Hides every visible fragment, including ones not tracked as curContent, so that
                // only the target fragment ends up shown.
                hideAllFragment(transaction);

                if (curContent != null) {
                    // The outgoing fragment is pushed only for forward navigation; doBack passes
                    // false so it does not push back what it just left.
                    if (isPush) {
                        fragments.push(curContent);
                    }
                    transaction.hide(curContent);
                }

                // params may be null; doBack, index and chat pass null, which replaces any earlier
                // arguments on a reused fragment.
                cur.setArguments(params);

                // A fragment is added to layoutMain on first use and only shown afterwards, so
                // reused fragments keep their views.
                if (!cur.isAdded()) {
                    transaction.add(R.id.layoutMain, cur);
                } else {
                    transaction.show(cur);
                }
                // commit is asynchronous, so the change becomes visible when the manager runs its
                // pending transactions.
                transaction.commit();
                // curContent is updated only after a successful commit; any Throwable is logged
                // and leaves curContent unchanged.
                curContent = cur;
            } catch (Throwable e) {
                INTLLog.e(Log.getStackTraceString(e));
            }
        }
    }

    private void hideAllFragment(FragmentTransaction transaction) {
        // Only queues hide operations on the caller's transaction; nothing takes effect until that
        // transaction commits.
        List<Fragment> allFragments = fragmentManager.getFragments();
        for (Fragment fragment : allFragments) {
            if (fragment.isVisible()) {
                transaction.hide(fragment);
            }
        }
    }

    private void loadData() {
        // With cached login info, the main panel is shown at once and no query is made.
        if (Customer.getLoginResultInfo() == null) {
            showLoading();

            try {
                CustomerManager.getInstance().queryUserInfo(new INetWorkListener() {
                    @Override
                    public void onNetWorkNotify(String response) {

                        Boolean hasError = true;
                        // An empty response shows the error panel, but execution then continues to
                        // the parsing step, so renderPanel may run a second time.
                        if (response.isEmpty()) {
                            renderPanel(hasError);
                        }

                        INTLCustomerLoginResult result = null;
                        try {
                            result = new INTLCustomerLoginResult(response);
                        } catch (JSONException e) {
                            renderPanel(hasError);
                            INTLLog.e(Log.getStackTraceString(e));
                        }
                        // On success the info is cached, and cfg.lang is overwritten with the
                        // language the server resolved, which later getSDKLanguage calls return.
                        if (result != null && result.customer_user_info_ != null) {
                            Customer.setLoginResultInfo(result.customer_user_info_);
                            Customer.cfg.lang = result.customer_user_info_.final_language_;

                            hasError = false;
                            renderPanel(hasError);
                        } else if (result != null) {
                            renderPanel(hasError);
                        }
                    }
                });
            } catch (Throwable e) {
                // A failure while issuing the query clears the cached info and shows the error
                // panel.
                INTLLog.e(Log.getStackTraceString(e));
                Customer.setLoginResultInfo(null);
                Boolean hasError = true;
                renderPanel(hasError);
            }
        } else {
            Boolean hasError = false;
            renderPanel(hasError);
        }
    }

    private void renderPanel(final Boolean hasError) {
        // Network callbacks can arrive off the UI thread, so the view changes are posted with
        // runOnUiThread; the texts are relabelled before a panel is chosen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderLocalLang();
                if (hasError) {
                    showErrorPanel();
                } else {
                    showMainPanel();
                }
            }
        });

    }

    public void showMainPanel() {
        hideLoading();
        //头部
        if (hbMain != null) hbMain.setVisibility(View.VISIBLE);

        LinearLayout layoutRefresh = findViewById(R.id.layoutRefresh);
        FrameLayout layoutMain = findViewById(R.id.layoutMain);

        layoutRefresh.setVisibility(View.GONE);
        layoutMain.setVisibility(View.VISIBLE);

        // Opens the index only on the first successful load; a later refresh keeps whichever
        // fragment is already shown.
        if (curContent == null) {
            transactionToIndex();
        }
    }

    public void showErrorPanel() {
        hideLoading();
        LinearLayout layoutRefresh = findViewById(R.id.layoutRefresh);
        FrameLayout layoutMain = findViewById(R.id.layoutMain);

        //头部
        if (hbMain != null) hbMain.setVisibility(View.INVISIBLE);

        layoutRefresh.setVisibility(View.VISIBLE);
        layoutMain.setVisibility(View.GONE);
    }

    private void renderLocalLang() {
        //头部文字

        String title = INTLCustomer.getLanguageWithKey("helpCenter");
        setHeaderTitle(title);

        // The self-help text view is looked up again by id before its label is set.
        mSelfHelpEnter = findViewById(R.id.self_help_enter);

        mSelfHelpEnter.setText(INTLCustomer.getLanguageWithKey("selfHelpTool"));

        //错误页面
        TextView tvErrorTip = findViewById(R.id.tvErrorTip);
        // Texts are read through language keys after loadData may have updated cfg.lang, so they
        // follow the server-chosen language.
        title = INTLCustomer.getLanguageWithKey("pageLoadingError");
        tvErrorTip.setText(title);
        Button btnRefresh = findViewById(R.id.btnRefresh);
        title = INTLCustomer.getLanguageWithKey("retry");
        btnRefresh.setText(title);
    }

    public void setHeaderTitle(String title) {
        // The local variable shadows the field, so the header is looked up by id on every call.
        HeaderBar hbMain = findViewById(R.id.hbMain);
        hbMain.setTitle(title);
    }


    public void gc() {
        Runtime.getRuntime().gc();
    }


    private void hideLoading() {
        LinearLayout layoutLoading = findViewById(R.id.layoutLoading);
        layoutLoading.setVisibility(View.GONE);
    }

    /**
     * Hides both the refresh layout and the main layout so that only the loading view is visible.
     */
    private void showLoading() {
        LinearLayout layoutLoading = findViewById(R.id.layoutLoading);
        layoutLoading.setVisibility(View.VISIBLE);

        LinearLayout layoutRefresh = findViewById(R.id.layoutRefresh);
        FrameLayout layoutMain = findViewById(R.id.layoutMain);
        layoutRefresh.setVisibility(View.GONE);
        layoutMain.setVisibility(View.GONE);
    }
}
