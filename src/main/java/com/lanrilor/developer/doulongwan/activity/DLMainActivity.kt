/*
 * Hosts the app's four-tab main screen, where a view pager backed by DLFragmentAdapter is linked
 * to a tab layout. Selecting a tab recolours its label, updates the bar title, records the index
 * and hides the action bar on the last tab. onCreate builds the titles and adapter before the
 * views, because initViews attaches the adapter and initButtons needs the tabs that
 * setupWithViewPager creates from it. mCurPosition is shared by tab selection, the intent-driven
 * jump, exchangeFragmentPage and back-key handling, which lets the visible fragment consume the
 * key first.
 */
package com.lanrilor.developer.doulongwan.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.ActionBar
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.adapter.DLFragmentAdapter
import com.lanrilor.developer.doulongwan.base.DLBaseActivity
import com.lanrilor.developer.doulongwan.base.DLBaseFragment
import com.lanrilor.developer.doulongwan.fragments.DLCartFragment
import com.lanrilor.developer.doulongwan.fragments.DLCommodityFragment
import com.lanrilor.developer.doulongwan.fragments.DLMineFragment
import com.lanrilor.developer.doulongwan.fragments.DLSpecialGoodsFragment
import com.lanrilor.developer.doulongwan.manager.APPManager
import com.lanrilor.developer.doulongwan.manager.CusDialogManager
import kotlinx.android.synthetic.main.activity_main.*

class DLMainActivity : DLBaseActivity(), DLBaseFragment.OnFragmentInteractionListener {

    /*================ 全局变量定义 =================*/
    private lateinit var mPageAdapter: DLFragmentAdapter
    private var mIsIdentified = false
    private var mTabTitles: List<String>? = null
    private var mDialogIdentify: AlertDialog? = null


    /*================ 数据值定义===================*/
    private var mCurPosition: Int = 0
    // Index i here, in mTabTitles and in mFragments refers to the same page, and this list's size
    // drives the tab loop and the last-tab check.
    private var mIcons: List<Int> = listOf(
            R.drawable.img_selec_home,
            R.drawable.img_selec_specialgoods,
            R.drawable.img_selec_cart,
            R.drawable.img_selec_mine
    )
    // Created once with the activity, so mFragments[mCurPosition] in onKeyDown always reaches the
    // same instance the adapter shows.
    private val mFragments = listOf(
            DLCommodityFragment(),
            DLSpecialGoodsFragment(),
            DLCartFragment(),
            DLMineFragment()
    )

    companion object {
        val TAG = "DLMainActivity.kt"
        // Intent extra key holding a page index; when it is absent the pager stays on page 0.
        val KEY_JUMP_FG = "jumpFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On Android a window feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR)

        setContentView(R.layout.activity_main)
        APPManager.instance!!.putActivityToTask(this)
        initValues()
        initViews()

        // Runs after initViews because it moves the pager, which needs its adapter attached.
        isNeedJump();
    }


    private fun initValues() {
        mTabTitles = listOf(
                getString(R.string.tab_home),
                getString(R.string.tab_specialgoods),
                getString(R.string.tab_cart),
                getString(R.string.tab_mine)
        )
        // mTabTitles was assigned just above, so the assertion cannot fail here.
        mPageAdapter = DLFragmentAdapter(
                supportFragmentManager,
                this,
                mTabTitles!!,
                mIcons,
                mFragments
        )
    }

    private fun initViews() {
        txt_bar_title.text = "首页"

        viewpager_root.adapter = mPageAdapter

        // Creates one tab per adapter page, so it must precede initButtons, which fetches the tabs
        // by index.
        tablayout_main.setupWithViewPager(viewpager_root)
        initButtons()

        initDialog()

        btn_test.setOnClickListener {
            startActivity(Intent(this,TestRecyclerViewActivity::class.java))
        }
    }

    @SuppressLint("RestrictedApi", "WrongConstant")
    private fun setCustomActionBar() {
        var layoutParam = ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        )

        val cusActionBarView = LayoutInflater.from(this@DLMainActivity)
                .inflate(R.layout.item_actionbar, null)

        if (supportActionBar != null) {
            supportActionBar!!.setCustomView(cusActionBarView, layoutParam)
            supportActionBar!!.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
            supportActionBar!!.setDisplayShowCustomEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(false)
            supportActionBar!!.setDisplayShowTitleEnabled(false)

            val splitbar = supportActionBar!!.customView
            val barTitle = splitbar.findViewById<TextView>(R.id.txt_bar_title)
            barTitle.text = "首页"

            supportActionBar!!.setShowHideAnimationEnabled(true)
        }
    }


    // getIntExtra falls back to 0 if the value is not an int; an extra of 2, for example, opens
    // DLCartFragment and makes it the back-key target.
    private fun isNeedJump() {
        if (intent.hasExtra(KEY_JUMP_FG)) {
            val index = intent.getIntExtra(KEY_JUMP_FG, 0)
            viewpager_root.setCurrentItem(index)
            mCurPosition = index

        }
    }

    // Public page switch that ignores out-of-range input: with four fragments, p = 4 or p = -1
    // returns without any change.
    fun exchangeFragmentPage(p: Int) {
        if (p < 0 || p >= mFragments.size) return
        viewpager_root.setCurrentItem(p)
        mCurPosition = p
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initButtons() {

        // Replaces each default tab with the adapter's custom view; tab!! relies on the tab count
        // equalling mIcons.size.
        for (index in 0..(mIcons.size - 1)) {
            val tab = tablayout_main.getTabAt(index)
            tab!!.customView = mPageAdapter.getTabView(index)
        }

        tablayout_main.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            @SuppressLint("ResourceAsColor")
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // The custom view set in the loop above carries the tab_txt label that is
                // recoloured here.
                val tv_title =
                        tab!!.customView!!
                                .findViewById<TextView>(R.id.tab_txt)
                tv_title.setTextColor(resources.getColor(R.color.gray_main_text))
            }

            @SuppressLint("ResourceAsColor")
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tv_title =
                        tab!!.customView!!
                                .findViewById<TextView>(R.id.tab_txt)
                tv_title.setTextColor(resources.getColor(R.color.colorPrimary))

                txt_bar_title.text = mTabTitles!![tab.position]
                // Because the tabs follow the pager, swipes also land here and keep the back-key
                // target current.
                mCurPosition = tab.position

                // With four icons the last position is 3 (DLMineFragment), which hides the
                // actionbar view; every other tab makes it visible again.
                if (tab.position == mIcons.size - 1) {
                    val actionBar = findViewById<View>(R.id.actionbar)
                    actionBar.visibility = View.GONE
                } else {
                    val actionBar = findViewById<View>(R.id.actionbar)
                    actionBar.visibility = View.VISIBLE
                }


            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })

    }

    private fun initDialog() {
        // The null check keeps repeated calls reusing a single dialog instead of building another.
        if (mDialogIdentify == null) {
            mDialogIdentify = CusDialogManager(this).createCusDialog(
                    R.layout.item_dialog_identify,
                    R.id.btn_sure,
                    R.id.btn_cancel,
                    onDialogSureClick,
                    onDialogCancelClick
            )

        }
        // Touching outside no longer closes the dialog; the cancel listener dismisses it
        // explicitly.
        mDialogIdentify!!.setCanceledOnTouchOutside(false)
    }

    // Property initialisers run during construction, before onCreate, so both listeners are
    // already non-null when initDialog passes them on; this one opens DLIdentifyActivity without
    // dismissing the dialog.
    private val onDialogSureClick = object : View.OnClickListener {
        override fun onClick(p0: View?) {
            startActivity(Intent(this@DLMainActivity, DLIdentifyActivity::class.java))
        }
    }

    private val onDialogCancelClick =object : View.OnClickListener{
        override fun onClick(p0: View?) {
            mDialogIdentify!!.dismiss()
        }
    }


    override fun onFragmentInteraction(uri: Uri) {
        TODO("not implemented")
    }

    // The back key goes to the current fragment first; a true result consumes it, otherwise the
    // default handling runs.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFragments[mCurPosition].onKeyBack(keyCode, event)) return true
        }
        return super.onKeyDown(keyCode, event)
    }


}
