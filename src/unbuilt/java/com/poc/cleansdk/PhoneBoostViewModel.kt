/*
 * Boost variant that excludes two fixed packages from the list.
 */
package com.poc.cleansdk

class PhoneBoostViewModel : BoostCommonViewModel() {

    override fun getExcludedPackages(): ArrayList<String> {
        return arrayListOf("com.tencent.mm", "com.tencent.mobileqq")
    }

}
