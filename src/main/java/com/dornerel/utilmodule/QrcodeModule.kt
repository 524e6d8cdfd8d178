/*
 * Reads a QR code from a base64-encoded image sent by JavaScript. The string is decoded into bytes
 * and then a Bitmap, whose pixels become a binarized image for a reader limited to the QR_CODE
 * format. If that first decode throws, the bitmap is turned 90 degrees and decoded once more. The
 * promise gets the decoded text, or null when no code is found, and is rejected with the exception
 * when anything else fails.
 */
package com.dornerel.utilmodule

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Base64
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import java.util.EnumMap
import java.util.EnumSet

class QrcodeModule(reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext) {

    var reactContext = reactContext

    override fun getName() = "QrcodeModule"

    private fun generateBitmapFromImageData(bitmap: Bitmap): BinaryBitmap {
        // One int per pixel in row order, e.g. a 640x480 image needs 307200 entries; the stride
        // given to getPixels is the width, so rows pack without gaps.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // HybridBinarizer turns the luminance values into the black-and-white matrix the reader
        // decodes.
        return BinaryBitmap(HybridBinarizer(source))
    }

    private fun rotateImage(bitmap: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        // A 90 degree turn swaps the dimensions, so a 640x480 bitmap comes back as 480x640; the
        // last argument turns on filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    @ReactMethod
    fun readQrcodeFromBase64EncodedImage(base64EncodedImage: String, promise: Promise) {
        try {
            val decodeData = Base64.decode(base64EncodedImage, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(decodeData, 0, decodeData.size)
            val multiFormatReader = MultiFormatReader()
            val hints = EnumMap<DecodeHintType, Any>(DecodeHintType::class.java)
            val decodeFormats = EnumSet.noneOf(BarcodeFormat::class.java)
            decodeFormats.add(BarcodeFormat.QR_CODE)
            // Limiting POSSIBLE_FORMATS to QR_CODE stops the reader from trying other barcode
            // types.
            hints[DecodeHintType.POSSIBLE_FORMATS] = decodeFormats
            multiFormatReader.setHints(hints)
            val result: Result?
            try {
                result = multiFormatReader.decode(generateBitmapFromImageData(bitmap))
                if (result != null) {
                    promise.resolve(result.text)
                }
                promise.resolve(null)
            } catch (e: Exception) {
                // retry with the image rotated by 90 degrees
                val rotateBitmap = rotateImage(bitmap, 90f)
                val binaryBitmap = generateBitmapFromImageData(rotateBitmap)
                try {
                    // Reuses the same reader and QR-only hints; only NotFoundException is caught,
                    // so other decode errors reach the outer catch, which rejects the promise.
                    val rotateResult = multiFormatReader.decode(binaryBitmap)
                    if (rotateResult != null) {
                        promise.resolve(rotateResult.text)
                    }
                    promise.resolve(null)
                } catch (e: NotFoundException) {
                    promise.resolve(null)
                }
            }
        } catch (exp: Exception) {
            // Base64 errors on malformed input end up here, as do failures outside the inner
            // catches, such as in the rotation step.
            promise.reject(exp)
        }
    }


}
