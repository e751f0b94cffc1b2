package com.brivoro.data.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Input checks: mobile number, password, resident ID number, URL.
 */
class ValidatorUtil {
    companion object {
        private val PHONE = Regex("^1[3-9]\\d{9}$")
        private val PASSWORD = Regex("^[A-Za-z0-9]{6,16}$")
        private val ID_CARD = Regex("^\\d{17}[\\dXx]$")
        private val URL = Regex("^(https?|ftp)://[^\\s/$.?#].[^\\s]*$", RegexOption.IGNORE_CASE)
        private val ID_WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        private const val ID_CHECK = "10X98765432"

        /** 11-digit mainland mobile number. */
        fun isPhone(phone: String): Boolean = PHONE.matches(phone)

        /** 6 to 16 letters or digits. */
        fun isRightPwd(pwd: String): Boolean = PASSWORD.matches(pwd)

        /** 18-character resident ID number: birth date yyyyMMdd at 7-14 and a valid check character. */
        fun isIDCard(idCard: String): Boolean {
            if (!ID_CARD.matches(idCard)) return false
            val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
            format.isLenient = false
            try {
                format.parse(idCard.substring(6, 14))
            } catch (e: ParseException) {
                return false
            }
            var sum = 0
            for (i in 0 until 17) {
                sum += (idCard[i] - '0') * ID_WEIGHTS[i]
            }
            return ID_CHECK[sum % 11] == idCard[17].uppercaseChar()
        }

        /** http(s) or ftp URL. */
        fun isUrl(url: String?): Boolean = url != null && URL.matches(url.trim())
    }
}
