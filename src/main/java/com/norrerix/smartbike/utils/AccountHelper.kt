/*
 * Holds per-account preferences: the current machine number, the user image id and the user. Each
 * is stored under a key suffixed with the account or the user id. When given a user id,
 * newAccountHelper moves the values saved under the account suffix to the user-id suffix before
 * building the helper. Data saved before the id was known then follows the user.
 */
package com.norrerix.smartbike.utils

import com.norrerix.smartbike.bean.User
import com.norrerix.smartbike.config.Constant

class AccountHelper private constructor(key: String, val account: String, val userId: String?) {
    /**
     * Each property reads and writes through LocalLoader under its suffixed key.
     */
    var curMachineNo: String? by LocalLoader(createCurrentMachineNoKey(key), String::class.java)
    var userImageId: String? by LocalLoader(createUserImageIdKey(key), String::class.java)
    var user: User? by LocalLoader(createUserKey(key), User::class.java)

    companion object {
        fun newAccountHelper(account: String, userId: String?): AccountHelper {
            if (userId == null) {
                return AccountHelper(account, account, userId)
            }

            SpUtil.getInstance().copyAndDelete(createCurrentMachineNoKey(account), createCurrentMachineNoKey(userId))
            SpUtil.getInstance().copyAndDelete(createUserImageIdKey(account), createUserImageIdKey(userId))
            SpUtil.getInstance().copyAndDelete(createUserKey(account), createUserKey(userId))
            return AccountHelper(userId, account, userId)
        }

        private fun createCurrentMachineNoKey(key: String): String = "${Constant.SpKey.CURRENT_MACHINE_NO}_$key"
        private fun createUserImageIdKey(key: String): String = "${Constant.SpKey.USER_IMAGE_ID}_$key"
        private fun createUserKey(key: String): String = "${Constant.SpKey.ACCOUNT_INFO}_$key"
    }
}
