/*
 * Lays labels out as a grid: a vertical LinearLayout of weighted horizontal rows, each holding
 * equal-width TextView cells. Every setter stores its value and calls notifyDataChanged, which
 * removes and rebuilds all cells in initChildViews. Clicking a non-empty cell colors it, has
 * resetColor restore the previous cell through the stored row and column, records the new
 * selection and calls the OnItemClickListener. expend and hide animate layoutParams.height between
 * 0 and originalHeight, which onMeasure records.
 */
package com.lanrilor.developer.doulongwan.views

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.lanrilor.developer.doulongwan.base.DLog

class DLGridLayout: LinearLayout {
    /**
     * Context kept for building the row and cell views in initChildViews.
     */
    private lateinit var c:Context
    private val  TAG = "DLGridLayout"
    /**
     * Decides the row count only when there is no data; with data, initChildViews recomputes it
     * from the list size.
     */
    private var rowSize = 2
    private var columnSize = 5

    private var textSize = 15f
    private var rowHeight = 20f
    private var textColor = Color.parseColor("#8A000000")
    /**
     * Color of the clicked cell; all other cells use textColor.
     */
    internal var textColorSelected = Color.parseColor("#FF4D3B")
    private var marginLeft = 0
    private var marginRight = 0
    private var marginTop = 0
    private var marginBottom =0
    private var textMarginTop = 0
    private var textMarginBottom = 0
    private var isAnimation = true
    private var animationDuration = 1000L
    /**
     * Starts true and changes only when an animation reaches its end value or through setExpended.
     */
    private var isExpended = true
    /**
     * Height that expend and hide animate to and from.
     */
    private var originalHeight = 0
    private var itemTexts:ArrayList<String>?= null
    /**
     * Index into itemTexts of the colored cell; lastSelectedRow is 1-based and lastSelectedColumn
     * 0-based, as built in initChildViews.
     */
    internal var lastSelected:Int? = null
    internal var lastSelectedRow:Int? = null
    internal var lastSelectedColumn:Int? = null
    internal var itemClickListener :OnItemClickListener? = null
    fun isExpended(): Boolean {
        return isExpended
    }

    fun setExpended(isExpended: Boolean) {
        this.isExpended = isExpended
    }

    constructor(c: Context):super(c){
        this.c = c
        initView(c,null)
    }
    constructor(c: Context,attrs: AttributeSet):super(c,attrs){
        this.c = c
        initView(c,attrs)
    }

    private fun initView(c: Context,attrs: AttributeSet?) {
        setOrientation(LinearLayout.VERTICAL)
        initChildViews()
    }

    private fun initChildViews() {
        var ln :LinearLayout
        removeAllViews()
        // The rebuilt cells are all unselected, so the old selection is dropped.
        lastSelected = null
        if (itemTexts != null){
            if (itemTexts!!.size>0){
                // Rows are the ceiling of items over columns: 12 items in 5 columns give 2 full
                // rows plus one for the remainder, so 3.
                if (itemTexts!!.size % columnSize == 0) {
                    rowSize = itemTexts!!.size / columnSize
                } else {
                    rowSize = itemTexts!!.size / columnSize + 1
                }
            }
        }
        // i counts rows from 1, which is why resetColor subtracts 1 from the stored row.
        for (i: Int in 1..rowSize) {
            ln = LinearLayout(c)
            ln.orientation = LinearLayout.HORIZONTAL
            ln.gravity =Gravity.CENTER
            // Height 0 with weight 1 lets the rows share the grid's height evenly.
            var lnParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,1f)
            lnParams.setMargins(0,textMarginTop,0,textMarginBottom)
            ln.layoutParams = lnParams
            for (j: Int in 0..(columnSize - 1)) {
                // p is the cell's list index: row 2, column 3 with 5 columns gives 8.
                val p = (i - 1) * columnSize + j
                val textView = TextView(c)
                textView.gravity = Gravity.CENTER
                val  textParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,1f)
                textView.layoutParams = textParams
                // This LEFT gravity replaces the CENTER set above.
                textView.setGravity(Gravity.LEFT)
                textView.setTextSize(textSize)
                textView.setTextColor(textColor)
                // Cells past the end of the data stay blank; with no data every cell shows a
                // placeholder from its row and column.
                if (itemTexts != null && itemTexts!!.size>0){
                    if (p < itemTexts!!.size){
                        textView.text = itemTexts!!.get(p)
                    }else{
                        textView.text =""
                    }
                }else{
                    textView.text= "Label${i}-${j}"
                }
                // Only cells with text get a listener, so blank padding cells never become
                // selected.
                if(!TextUtils.isEmpty(textView.text)){
                    textView.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(view: View?) {
                            textView.setTextColor(textColorSelected)
                            // The new cell is colored first, then the previous selection (if another
                            // cell) is reset before lastSelected is overwritten.
                            resetColor(p)
                            lastSelected = p
                            lastSelectedRow = i
                            lastSelectedColumn = j
                            if (itemClickListener != null){
                                itemClickListener!!.onItemClick(p,textView)
                            }
                        }
                    })
                }
                ln.addView(textView)
            }
            // The parent's own kind of layout params is kept; only a view with none gets new ones.
            val lp = getLayoutParams() ?: LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)
            // Runs once per row, setting the same full-width, wrap-content size and margins on the
            // grid each time.
            lp.width = LayoutParams.MATCH_PARENT
            lp.height = LayoutParams.WRAP_CONTENT
            (lp as? MarginLayoutParams)?.setMargins(marginLeft,marginTop,marginRight,marginBottom)
            setLayoutParams(lp)
            addView(ln)
            requestLayout()
        }
    }

    /**
     * 刷新颜色
     */
    internal fun resetColor(p_now:Int) {
        // Needs a previous selection in a different cell, so clicking the same cell twice keeps
        // its color.
        if (lastSelected != null && lastSelected != p_now){
            itemTexts?.size
            // Finds the old cell by its stored row and column, not by its list index.
            var ln:LinearLayout = getChildAt(lastSelectedRow!!-1) as LinearLayout
            var text :TextView = ln.getChildAt(lastSelectedColumn!!) as TextView
            text.setTextColor(textColor)
        }

    }

    private fun removeView() {

    }

    private fun clearViews(){
        removeAllViews()
    }

    public fun refreshView(){

    }

    /**
     * Starts from 0 whatever the current height is, so calling it while open makes the grid
     * collapse and regrow.
     */
    public fun expend() {
        if (isAnimation) {
            val originalHeight = height
            val height = layoutParams.height
            // The animation runs from 0 to the height last measured while expend and hide did not
            // set it, not the current height.
            val va = ValueAnimator.ofInt(0, this.originalHeight)
            this.startAnimation(true, va)
        }
    }

    public fun hide() {
        if (isAnimation) {
            val va = ValueAnimator.ofInt(this.originalHeight, 0)
            this.startAnimation(false, va)
        }
    }

    /**
     * Each frame writes the animated value into layoutParams.height and requests layout; the
     * expanded flag changes only when the value reaches the end the direction aims for.
     */
    fun startAnimation(isExpend: Boolean, va: ValueAnimator) {
        va.addUpdateListener { valueAnimator ->
            val intValue = valueAnimator.animatedValue as Int
            DLog.d("DLGridLay.. "+intValue)
            layoutParams.height = intValue
            requestLayout()
            if (isExpend && intValue == originalHeight) {
                setExpended(true)
            } else if (!isExpend && intValue == 0) {
                setExpended(false)
            }
        }
        // Every expand and collapse takes 200 ms.
        va.duration = 200L
        va.start()
    }

    /**
     * TextView.setTextSize reads the size as sp; cells are rebuilt to apply it.
     */
    fun setTestSize(size: Float){
        textSize = size
        notifyDataChanged()
    }

    fun setElevations(elevation: Float){
        this.setElevation(elevation)
    }

    /**
     * Replaces the data and rebuilds every cell, which also clears the selection.
     */
    fun setData(dataList:ArrayList<String>){
        itemTexts = dataList
        notifyDataChanged()
    }

    /**
     * Top and bottom margins applied to each row.
     */
    fun setTextMargin(marginTop:Int,marginBottom:Int){
        textMarginTop = marginTop
        textMarginBottom = marginBottom
        notifyDataChanged()
    }

    /**
     * These margins go on the grid's own layout params, not on the cells, and only when those
     * params are MarginLayoutParams.
     */
    fun setMargin(left:Int,top:Int,right:Int,bottom:Int){
        marginLeft = left
        marginRight = right
        marginTop = top
        marginBottom = bottom
        notifyDataChanged()
    }

    /**
     * A null argument keeps the current value; the row count only holds when no data is set, since
     * initChildViews derives it otherwise.
     */
    fun setSize(row: Int?,column:Int?){
        row?.let {
            this.rowSize = it
        }
        column?.let {
            this.columnSize = it
        }
        notifyDataChanged()
    }

    fun  notifyDataChanged(){
        initChildViews()
    }

    fun startObjectAnimation(){
        val objectAnimator = ObjectAnimator()
    }



    fun setOnItemClick(itemClickListener: OnItemClickListener){
        this.itemClickListener = itemClickListener
    }

    /**
     * Receives the clicked cell's index in the data list and its TextView.
     */
    interface OnItemClickListener{
        fun onItemClick(position: Int,view:TextView)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        DLog.d(TAG, "onDraw... h = ${getHeight()}")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        DLog.d(TAG,"onMeasure... h = ${getMeasuredHeight()}")
        // A measure pass at the grid's own height (not one set by expend or hide) updates
        // originalHeight, and expend and hide animate toward it.
        if (layoutParams == null || layoutParams.height < 0) originalHeight = getMeasuredHeight()
    }

}
