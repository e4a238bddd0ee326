/*
 * Retrofit converter factory that uses one Gson instance both ways: it reads JSON response bodies
 * into objects and writes objects into UTF-8 JSON request bodies. For each type Retrofit asks
 * about, it fetches a Gson TypeAdapter and wraps it in a converter. When a response does not
 * parse, the raw text is rethrown as ApiException, so ApiObserver.handleError can pass it to
 * onServerError.
 */
package com.welderia.library.net

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader

import java.io.IOException
import java.io.OutputStreamWriter
import java.io.StringReader
import java.lang.reflect.Type
import java.nio.charset.Charset

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import okio.Buffer

import retrofit2.Converter
import retrofit2.Retrofit

class GsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    class GsonResponseConverter<T> internal constructor(private val adapter: TypeAdapter<T>) : Converter<ResponseBody, T?> {

        @Throws(IOException::class)
        override fun convert(value: ResponseBody): T? {
            // The body is read whole into a String first so the same text is still there for
            // ApiException after a parse failure; string() consumes the body, so it cannot be read
            // a second time.
            val response = value.string()
            try {
                val jsonReader = JsonReader(StringReader(response))
                return adapter.read(jsonReader)
            } catch (e: JsonSyntaxException) {
                throw ApiException(response)
            }
        }
    }

    class GsonRequestConverter<T> internal constructor(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<T, RequestBody> {
        private val mediaType: MediaType?
        private val charset: Charset

        /**
         * Media type and charset are fixed, so every request body is sent as JSON in UTF-8.
         */
        init {
            mediaType = MediaType.parse("application/json; charset=UTF-8")
            charset = Charset.forName("UTF-8")
        }

        @Throws(IOException::class)
        override fun convert(value: T): RequestBody {
            val buffer = Buffer()
            val writer = OutputStreamWriter(buffer.outputStream(), charset)
            val jsonWriter = gson.newJsonWriter(writer)
            adapter.write(jsonWriter, value)
            // Closing the writer flushes it into the buffer; reading the bytes before this could
            // give a partly written body.
            jsonWriter.close()
            return RequestBody.create(mediaType, buffer.readByteString())
        }
    }

    override fun responseBodyConverter(type: Type?, annotations: Array<Annotation>?, retrofit: Retrofit?): Converter<ResponseBody, *>? {
        // The type is forced non-null, so a null type throws NullPointerException here.
        val adapter = gson.getAdapter(TypeToken.get(type!!))
        return GsonResponseConverter(adapter)
    }

    override fun requestBodyConverter(type: Type?, parameterAnnotations: Array<Annotation>?, methodAnnotations: Array<Annotation>?, retrofit: Retrofit?): Converter<*, RequestBody>? {
        val adapter = gson.getAdapter(TypeToken.get(type!!))
        return GsonRequestConverter(gson, adapter)
    }

    companion object {
        fun createDefault(): GsonConverterFactory {
            return create(Gson())
        }

        /**
         * A null Gson fails here with NullPointerException instead of later inside a converter.
         */
        fun create(gson: Gson?): GsonConverterFactory {
            if (gson == null) throw NullPointerException("gson == null")
            return GsonConverterFactory(gson)
        }
    }
}
