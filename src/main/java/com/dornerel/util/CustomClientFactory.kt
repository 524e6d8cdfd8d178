/*
 * Supplies the OkHttp client that React Native's network module uses, with 30-second connect, read
 * and write timeouts and React's cookie jar. For the prod flavor the TLS socket factory comes from
 * createCertSocketFactory, which loads two X.509 certificates from app assets and builds a trust
 * manager that accepts a server when its leaf public key equals either certificate's key. Chains
 * that fail that match go to the system trust manager when the leaf subject matches a storage host
 * pattern and authType is non-null, and are rejected otherwise. TLS 1.2 enabling for older Android
 * versions is applied to the builder before it is built.
 */
package com.dornerel.util

import android.annotation.SuppressLint
import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.modules.network.ReactCookieJarContainer
import com.dornerel.MainApplication
import com.dornerel.R
import okhttp3.OkHttpClient
import java.io.BufferedInputStream
import java.io.InputStream
import java.math.BigInteger
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class CustomClientFactory: OkHttpClientFactory {

    fun getHostnameVerifier(): HostnameVerifier {
        return HostnameVerifier { _, _ -> true }
    }

    fun getTrustManager() = arrayOf<TrustManager>(object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
            // Keep empty
        }

        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
            // Keep empty
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return arrayOf()
        }
    })

    //Qa doesn't verify the certification
    fun getDefaultSSLSocketFactory(): SSLSocketFactory {
        try {
            // Create a trust manager that does not validate certificate chains
            // Install the all-trusting trust manager
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, getTrustManager(), SecureRandom())
            // Create an ssl socket factory with our all-trusting manager
            return sslContext.socketFactory
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    override fun createNewNetworkModuleClient(): OkHttpClient {
        val client = OkHttpClient.Builder()
            .connectTimeout(30000, TimeUnit.MILLISECONDS)
            .readTimeout(30000, TimeUnit.MILLISECONDS)
            .writeTimeout(30000, TimeUnit.MILLISECONDS)
            .cookieJar(ReactCookieJarContainer())

        return if (FLAVOR == "qa" || FLAVOR == "dev") {
            OkHttpClientProvider.enableTls12OnPreLollipop(client.sslSocketFactory(getDefaultSSLSocketFactory()).hostnameVerifier(getHostnameVerifier())).build()
        } else {
            OkHttpClientProvider.enableTls12OnPreLollipop(client.sslSocketFactory(createCertSocketFactory())).build()
        }
    }

    @SuppressLint("CustomX509TrustManager")
    fun createCertSocketFactory(): SSLSocketFactory? {
        try {
            val cf = CertificateFactory.getInstance("X.509")
            // Both asset paths come from string resources; a missing resource or asset throws and
            // ends in the null return below.
            val oldCertPath: String = MainApplication.instance.resources.getString(R.string.certificate_old_path)
            val newCertPath: String = MainApplication.instance.resources.getString(R.string.certificate_new_path)

            val inputStreamOld: InputStream = BufferedInputStream(MainApplication.instance.assets.open(oldCertPath))
            val inputStreamNew: InputStream = BufferedInputStream(MainApplication.instance.assets.open(newCertPath))

            // Each stream is parsed into a single X.509 certificate whose public key is later
            // compared to the server's.
            val oldServerCertificate = cf.generateCertificate(inputStreamOld) as X509Certificate
            val newServerCertificate = cf.generateCertificate(inputStreamNew) as X509Certificate

            // Storage hosts are not pinned; their chains are checked against the system trust store.
            val systemTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            systemTrustManagerFactory.init(null as KeyStore?)
            // Init with a null KeyStore loads the platform's default trusted roots; first() throws
            // if no X509TrustManager is present, which also leads to the null return.
            val systemTrustManager = systemTrustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()

            val pinningTrustManager: TrustManager = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String?) {
                    // No need to implement.
                }

                @Throws(CertificateException::class)
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String?) {
                    // The leaf's encoded public key becomes an unsigned hex string; the pinned
                    // keys go through the same BigInteger conversion and are compared ignoring
                    // case, so dropped leading zeros and letter case cannot cause a mismatch.
                    val serverPublicKey = BigInteger(1, chain[0].publicKey.encoded).toString(16)
                    // Splitting on commas and equals signs and taking index 1 yields the first
                    // attribute's value: "CN=a.example.com, O=Org" gives ["CN", "a.example.com", "
                    // O", "Org"], so the name is a.example.com.
                    val subjectDN = chain[0].subjectDN.name.split(",", "=")[1]
                    val deviceUrl: Boolean = Regex("[^\\\\s]*.s3.cn-north-1.amazonaws.com.cn").containsMatchIn(subjectDN)
                    // A match with either pinned key accepts the chain without further checks.
                    if (BigInteger(1, oldServerCertificate.publicKey.encoded).toString(16).equals(serverPublicKey, true)
                        || BigInteger(1, newServerCertificate.publicKey.encoded).toString(16).equals(serverPublicKey, true)) {
                        // Do nothing to pass the verification.
                    } else if (deviceUrl) {
                        if (authType != null) {
                            // Throws CertificateException when the system roots do not trust the
                            // chain, which fails the handshake.
                            systemTrustManager.checkServerTrusted(chain, authType)
                        }
                    } else {
                        // Any other host is rejected, and the message carries the server's hex
                        // key.
                        throw java.security.cert.CertificateException("checkServerTrusted: got error public key:$serverPublicKey")
                    }
                }

                override fun getAcceptedIssuers(): Array<X509Certificate> {
                    return arrayOf()
                }
            }
            val context = SSLContext.getInstance("TLS")

            // Create an SSLContext that uses the pinning trust manager.
            context.init(null, arrayOf(pinningTrustManager), SecureRandom())
            return context.socketFactory
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only after an exception was printed.
        return null
    }

    companion object {
        /** Build flavor this client is configured for. */
        private const val FLAVOR = "prod"
    }
}
