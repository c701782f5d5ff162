package com.xd.sdk.account.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.xd.sdk.account.R

import kotlin.jvm.JvmStatic

/**
 * Use the [PhoneSignInWrapperFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PhoneSignInWrapperFragment : SignInFragment() {

    companion object {

        @JvmStatic
        fun newInstance() =
            PhoneSignInWrapperFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // This returns null when no inflater is given. The view is not attached here, because the
        // fragment manager adds it to the container.
        return inflater?.inflate(R.layout.fragment_phone_sign_in_wrapper, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty listener stops taps on the root from reaching views behind the fragment.
        view?.findViewById<FrameLayout>(R.id.fl_root_container)?.setOnClickListener {
            // consumes clicks on the root container, nothing else to do
        }
    }
}
