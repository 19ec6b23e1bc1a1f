/*
 * Loads a CSV asset that maps Amazon price-point keys to prices, and answers lookups from the maps
 * it builds. init skips the header and reads each row, using the second column as the price, the
 * third as a plain key and the fourth as an encoded key. getPrice checks the encoded map first,
 * then the plain map. When neither map has the key, or the file is missing, the price is 0.0.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context

import androidx.annotation.RestrictTo

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.module.Logger

import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.InputStreamReader

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object AmazonHBPriceMapping {
    private const val MAPPING_FILENAME = "AmazonHBPricePoints.csv"
    private val encodedPricePoints: MutableMap<String, Double> = HashMap()
    private val pricePoints: MutableMap<String, Double> = HashMap()

    fun init(context: Context) {
        // If the Amazon SDK is absent, no parsing is done and both maps stay empty.
        if (!SupportedNetworks.hasSDKForNetwork(AdNetwork.AMAZONHB)) {
            Logger.v(AmazonHBPriceMapping::class.java, "AmazonHB library not available, will not try to parse price points csv.")
            return
        }

        try {
            val `is` = context.assets.open(MAPPING_FILENAME)
            val reader = BufferedReader(InputStreamReader(`is`))
            @Suppress("UNUSED_VARIABLE") val firstLine = reader.readLine() // Skip the first line
            var line = reader.readLine()

            while (line != null) {
                // For example, the row "x,0.5,k,e" stores k→0.5 and e→0.5. A short or non-numeric
                // row throws, is caught by the generic handler and stops parsing, but rows read
                // before it stay in the maps. The maps are never cleared, so a second init
                // overwrites or adds entries.
                val splitLine = line.split(",")
                pricePoints[splitLine[2]] = splitLine[1].toDouble()
                encodedPricePoints[splitLine[3]] = splitLine[1].toDouble()

                line = reader.readLine()
            }
        } catch (e: FileNotFoundException) {
            Logger.w(AmazonHBPriceMapping::class.java, "AmazonHBPricePoints.csv file not found. All Amazon bids will be treated as 0.00 USD bids.")
        } catch (e: Exception) {
            Logger.e(AmazonHBPriceMapping::class.java, "Error parsing mapping csv", e)
        }
    }

    fun getPrice(priceKey: String): Double {
        // If a key appears in both maps, the encoded map's price is the one used.
        return if (encodedPricePoints.containsKey(priceKey)) {
            val price = encodedPricePoints[priceKey]!!
            Logger.v(AmazonHBPriceMapping::class.java, "Found price:$price for key:$priceKey in encoded price points map.")
            price
        } else {
            if (pricePoints.containsKey(priceKey)) {
                val price = pricePoints[priceKey]!!
                Logger.v(AmazonHBPriceMapping::class.java, "Found price:$price for key:$priceKey in price points map.")
                price
            } else {
                Logger.w(AmazonHBPriceMapping::class.java, "Failed to find price mapping for key: $priceKey")
                0.0
            }
        }
    }
}
