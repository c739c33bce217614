/*
 * Base fragment that requires its host to implement OnFragmentInteractionListener and reads two
 * optional string arguments set by newInstance. mIsFragmentCreated gates setUserVisibleHint so the
 * onUserVisible and onUserInvisible hooks run only after onCreate. mIsOnStoped is cleared in
 * onCreateView and onResume and set in onStop. onKeyBack and the visibility hooks are empty
 * defaults that subclasses can override.
 */
@file:JvmName("DLBaseFragmentKt")

package com.lanrilor.developer.doulongwan.base

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lanrilor.developer.doulongwan.interfaces.onFragmentKeyDownListener
import com.lanrilor.developer.doulongwan.interfaces.onUserVisibleListener

internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"

open class DLBaseFragment : Fragment(),onFragmentKeyDownListener,onUserVisibleListener {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    private var mIsFragmentCreated = false
    var mIsOnStoped = false


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            // Attaching to a host that lacks the interface fails right away with a
            // RuntimeException.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
        DLog.d(TAG, "onAttach...?")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        mIsFragmentCreated = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mIsOnStoped = false
        return super.onCreateView(inflater, container, savedInstanceState)

    }
    override fun onResume() {
        super.onResume()
    mIsOnStoped = false
 }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // setUserVisibleHint may arrive before onCreate, for example from a pager adapter; until
        // then the hooks are skipped.
        if(!mIsFragmentCreated)
            return

        if (isVisibleToUser)
            onUserVisible(isVisibleToUser)
        else
            onUserInvisible(isVisibleToUser)
    }

    /**
     * 支持库 28 的 Fragment 没有 requireView()：返回 onCreateView 创建的根视图
     */
    fun requireView(): View = view!!

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onStop() {
        super.onStop()
        mIsOnStoped = true
        DLog.d(TAG, "onStop...?")
 }
    override fun onDetach() {
        super.onDetach()
        // Clearing the host here makes onButtonPressed do nothing after detachment.
        listener = null

    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        val TAG = "DLBaseFragment"
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                DLBaseFragment().apply {
                    // This Bundle is read back in onCreate into param1 and param2.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    /**
     * Returning false reports the back key as not consumed.
     */
    override fun onKeyBack(keyCode: Int, event: KeyEvent?):Boolean {
        return false
    }

    override fun onUserVisible(visibleToUser: Boolean) {
    }

    override fun onUserInvisible(visibleToUser: Boolean) {
    }
}
