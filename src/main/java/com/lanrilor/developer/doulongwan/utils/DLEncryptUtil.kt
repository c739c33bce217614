/*
 * Builds login password hashes by appending key strings to the password and running MD5 over the
 * result, returned as lowercase hex. createRSAKeys fills a map with the caller's RSA1, random
 * letter strings and a timestamp under the DLConfig keys that encodePwdDouble reads back from a
 * JSONObject. encodePwdDouble hashes password + RSA1 + timestamp + RSA2 tail + RSA3 head. Both
 * encode methods end in MD5Encrypt, which looks up the digest named by ALGORITHM.
 */
package com.lanrilor.developer.doulongwan.utils

import com.lanrilor.developer.doulongwan.config.DLConfig
import com.lanrilor.developer.doulongwan.utils.common.DateUtil
import java.security.MessageDigest
import java.security.SecureRandom
import net.sf.json.JSONObject

/**
 * 加密工具
 *
 * 登录[encodePwdDouble MD5加密(用户密码+RSA1+时间戳+RSA2+RSA3)]
 */

class DLEncryptUtil {

    companion object {

        var ALGORITHM = "MD5"
            private set

        /**
         * 密码加密
         * sPwd+RSA
         */
        fun encodePwd(password: String, rsa: String): String {
            return MD5Encrypt(password + rsa)
        }

        /**
         * 登录密码MD5双重加密
         * sPwd + RSA1 + 时间戳 + RSA2_从第5位截取剩下的字符 + RSA3_前4位
         */
        fun encodePwdDouble(sPwd1: String, keyMap: JSONObject): String {
            val sPwd2: String
            val rsa1: String = keyMap.getString(DLConfig.KEY_ENCRYPT_RSA1)
            val rsa2: String = keyMap.getString(DLConfig.KEY_ENCRYPT_RSA2)
            val rsa3: String = keyMap.getString(DLConfig.KEY_ENCRYPT_RSA3)
            val timestamp = keyMap.getString(DLConfig.KEY_ENCRYPT_TIMESTAMP)
            // RSA2 needs at least 5 characters and RSA3 at least 4, or substring throws. With the
            // 10 and 8 character strings from createRSAKeys, RSA2 "abcdefghij" contributes "fghij"
            // and RSA3 "ABCDEFGH" contributes "ABCD".
            sPwd2 = rsa1 + timestamp + rsa2.substring(5) + rsa3.substring(0, 4)
            return MD5Encrypt(sPwd1 + sPwd2)
        }

        /**
         * 返回 RSA1、RSA2、RSA3、时间戳、KEY(15位)、TEK(18位)、NCO_TOKEN(160位)
         */
        fun createRSAKeys(userRSA: String): Map<String, Any> {
            val map: MutableMap<String, Any> = HashMap()
            map[DLConfig.KEY_ENCRYPT_RSA1] = userRSA
            map[DLConfig.KEY_ENCRYPT_RSA2] = randomString(10)
            map[DLConfig.KEY_ENCRYPT_RSA3] = randomString(8)
            map[DLConfig.KEY_ENCRYPT_TIMESTAMP] = DateUtil.currentTimeSeconds()
            map[DLConfig.KEY_ENCRYPT_KEY] = randomString(15)
            map[DLConfig.KEY_ENCRYPT_TEK] = randomString(18)
            map[DLConfig.KEY_ENCRYPT_NCO_TOKEN] = randomString(160)
            return map
        }

        /**
         *  创建随机数，从salt中随机取字符
         */
        fun createRSA(length: Int, salt: String): String {
            // A length of 0 becomes 10 and a negative length yields an empty string. An empty salt
            // makes nextInt throw.
            val len = if (length == 0) 10 else length
            val random = SecureRandom()
            val sb = StringBuffer()
            for (i in 0 until len) {
                sb.append(salt[random.nextInt(salt.length)])
            }
            return sb.toString()
        }

        /**
         * 获得随机密钥串，字母大小写
         */
        fun randomString(length: Int): String {
            val len = if (length == 0) 10 else length
            val random = SecureRandom()
            val sb = StringBuffer()
            for (i in 0 until len) {
                // 65起为大写，97起为小写
                val rand = random.nextDouble() * 26 + if (random.nextDouble() > 0.5) 65 else 97
                // The double lies in [0,26) plus 65 or 97, so truncation gives codes 65..90 or
                // 97..122. For example, 13.4 + 65 = 78.4 becomes 'N'. Each character picks its
                // case on its own.
                sb.append(rand.toInt().toChar())
            }
            return sb.toString()
        }

        /**
         * md5加密算法
         * @param secret 字段串
         */
        fun MD5Encrypt(secret: String): String {
            val md5: MessageDigest
            try {
                // A failed digest lookup is rethrown as an unchecked exception.
                md5 = MessageDigest.getInstance(ALGORITHM)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
            val charArray = secret.toCharArray()
            val byteArray = ByteArray(charArray.size)
            for (i in charArray.indices) {
                // Only the low 8 bits of each char are kept, so ASCII text hashes as its ASCII
                // bytes.
                byteArray[i] = charArray[i].toByte()
            }

            //加密
            val md5Bytes = md5.digest(byteArray)

            val md5val = StringBuffer()
            for (byte in md5Bytes) {
                // The mask turns a signed byte into 0..255, so -1 becomes 255 and prints as "ff".
                val j = byte.toInt() and 0xff
                // Values below 16 get a leading zero, so 10 prints as "0a". Each byte therefore
                // gives two hex digits, and an MD5 result is 32 characters.
                if (j < 16) {
                    md5val.append("0")
                }
                md5val.append(Integer.toHexString(j))
            }
            return md5val.toString()
        }
    }
}
