/*
 * Wraps the outcome of one HTTP request: Success carries the URL, request headers, optional
 * response headers, status code and parsed body, while each Failure subclass keeps the URL and
 * request headers plus its own failure detail, such as an IOException, a status code, a server
 * result, a conversion error or an invalid body. Every type compares and hashes all its fields,
 * nullable ones null-safely. Failure subclasses build toString through buildErrorMessage, so all
 * print one framed report that differs only in its cause text. Constructors taking an int mask and
 * a DefaultConstructorMarker null out the optional arguments whose bits are set, then delegate to
 * the full constructor.
 */
package unnamed;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.Headers;
import okhttp3.HttpUrl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 对应用请求网络的数据进行二次封装, 类型以ApiResult为基类
 *
 * @see Success                  请求成功,返回请求结果数据对象
 * @see ServerFailure            请求成功,但是请求异常地被后台判定为请求失败
 * @see HttpFailure              请求失败(后台响应http错误码)
 * @see NetworkFailure           网络请求失败
 * @see ConvertFailure           网络请求成功,但是解析成bean类的过程失败(json中某个字段类型与数据类型不匹配,string转int,true转object...)
 * @see UnknownFailure           完全未知的错误
 * @see InvalidBodyFailure       数据体无效
 */
public abstract class ApiResult<T> {
    // 标识当前拿到的result数据是否是一个成功的数据
    public final static class Success<T> extends ApiResult<T> {
        @NotNull
        public final HttpUrl url;
        @NotNull
        public final Headers requestHeaders;
        /**
         * May be null; toString then prints the text null, and equals treats two null values as
         * equal.
         */
        @Nullable
        public final Headers responseHeaders;
        public final int httpCode;
        @NotNull
        public final T body;

        /**
         * Passes a null marker to the ApiResult overload, which only selects that constructor and
         * delegates to the no-argument one; every argument is stored as given, with no checks.
         */
        public Success(@NotNull HttpUrl httpUrl, @NotNull Headers requestHeader, @Nullable Headers responseHeader, int code, @NotNull T body) {
            super((DefaultConstructorMarker)null);
            this.url = httpUrl;
            this.requestHeaders = requestHeader;
            this.responseHeaders = responseHeader;
            this.httpCode = code;
            this.body = body;
        }

        /**
         * Returns the same reference as the public body field, so callers may use either.
         */
        @NotNull
        public final T getBody() {
            return this.body;
        }

        @Override
        @NotNull
        public String toString() {
            // Labels each value with the constructor parameter name (httpUrl, requestHeader,
            // responseHeader) rather than the field name.
            return "Success(httpUrl=" + this.url + ", requestHeader=" + this.requestHeaders + ", responseHeader=" + this.responseHeaders + ", httpCode=" + this.httpCode + ", body=" + this.body + ")";
        }

        @Override
        public int hashCode() {
            // Folds the fields in declaration order with factor 31, but httpCode and body are both
            // added with weight one at the end; with url, requestHeaders and responseHeaders each
            // hashing to 1, httpCode 200 and a body hash of 5: 1*31=31, (31+1)*31=992,
            // (992+1)*31+200=30983, 30983+5=30988.
            HttpUrl urlValue = this.url;
            int hash = (urlValue != null ? urlValue.hashCode() : 0) * 31;
            Headers headersValue = this.requestHeaders;
            int combined = (hash + (headersValue != null ? headersValue.hashCode() : 0)) * 31;
            headersValue = this.responseHeaders;
            combined = (combined + (headersValue != null ? headersValue.hashCode() : 0)) * 31 + this.httpCode;
            T bodyValue = this.body;
            return combined + (bodyValue != null ? bodyValue.hashCode() : 0);
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // The identity check comes first; instanceof tests the raw type, so the type argument
            // is never compared and two Success values of different T are equal when all fields
            // match.
            if (this != obj) {
                if (obj instanceof Success) {
                    Success other = (Success)obj;
                    // Intrinsics.areEqual is a null-safe equals, so a null responseHeaders matches
                    // only another null.
                    if (Intrinsics.areEqual(this.url, other.url) && Intrinsics.areEqual(this.requestHeaders, other.requestHeaders) && Intrinsics.areEqual(this.responseHeaders, other.responseHeaders) && this.httpCode == other.httpCode && Intrinsics.areEqual(this.body, other.body)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Holds no fields of its own; each subclass keeps its URL and headers and passes them into
     * buildErrorMessage from its toString.
     */
    public abstract static class Failure extends ApiResult {
        @NotNull
        public final String buildErrorMessage(@NotNull HttpUrl httpUrl, @NotNull Headers requestHeader, @Nullable Headers responseHeader, @NotNull String errorCause) {
            // Builds a framed block listing the runtime simple class name (for example
            // HttpFailure), the URL, request headers, response headers (an empty string when null)
            // and the cause; trimMargin strips leading whitespace and the | prefix from each line
            // and drops the trailing blank line. Inserted values keep their own line breaks, but
            // any of their lines that starts with optional whitespace and | loses that prefix too.
            return StringsKt.trimMargin("|\n                |====================== ZResponse request error ======================\n                |errorType: " + this.getClass().getSimpleName() + "\n                |==》 url: \n                |" + httpUrl + "\n                |==》 requestHeader: \n                |" + requestHeader + "\n                |==》 responseHeader:\n                |" + (responseHeader == null ? "" : responseHeader) + "\n                |==》 errorCause:\n                |" + errorCause + "\n                |=====================================================================\n            ", "|");
        }

        /**
         * Every subclass constructor chains here, and this passes the null marker up to ApiResult.
         */
        public Failure() {
            super((DefaultConstructorMarker)null);
        }
    }

    /**
     * Keeps the IOException of a failed request; no response headers or status code are stored.
     */
    public static final class NetworkFailure extends Failure {
        @NotNull
        public final HttpUrl url;
        @NotNull
        public final Headers requestHeaders;
        @NotNull
        public final IOException error;

        @Override
        @NotNull
        public String toString() {
            // A null exception message becomes an empty cause, and null is passed for response
            // headers because none are kept, so that section of the report is empty.
            String message = this.error.getMessage();
            return this.buildErrorMessage(this.url, this.requestHeaders, null, message != null ? message : "");
        }

        @Override
        public int hashCode() {
            // Uses factor 31 for each step: with url hashing to 2, requestHeaders to 3 and error
            // to 4, the result is (2*31+3)*31+4=2019.
            HttpUrl urlValue = this.url;
            int hash = (urlValue != null ? urlValue.hashCode() : 0) * 31;
            Headers headersValue = this.requestHeaders;
            hash = (hash + (headersValue != null ? headersValue.hashCode() : 0)) * 31;
            IOException errorValue = this.error;
            return hash + (errorValue != null ? errorValue.hashCode() : 0);
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this != obj) {
                if (obj instanceof NetworkFailure) {
                    NetworkFailure other = (NetworkFailure)obj;
                    // Throwable inherits equals from Object, so unless an IOException subclass
                    // overrides it, two NetworkFailures are equal only when they share the same
                    // exception instance.
                    if (Intrinsics.areEqual(this.url, other.url) && Intrinsics.areEqual(this.requestHeaders, other.requestHeaders) && Intrinsics.areEqual(this.error, other.error)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public NetworkFailure(@NotNull HttpUrl httpUrl, @NotNull Headers requestHeader, @NotNull IOException error) {
            super();
            this.url = httpUrl;
            this.requestHeaders = requestHeader;
            this.error = error;
        }
    }

    /**
     * Records a status code the request got back, with no body kept.
     */
    public static final class HttpFailure extends Failure {
        @NotNull
        public final HttpUrl url;
        @NotNull
        public final Headers requestHeaders;
        @Nullable
        public final Headers responseHeaders;
        public final int httpCode;

        /**
         * Returns the same value as the public httpCode field.
         */
        public final int getHttpCode() {
            return this.httpCode;
        }

        @Override
        @NotNull
        public String toString() {
            // The cause is just the status, for example httpCode 404 gives the text httpCode: 404.
            return this.buildErrorMessage(this.url, this.requestHeaders, this.responseHeaders, "httpCode: " + this.httpCode);
        }

        @Override
        public int hashCode() {
            // Each header term is multiplied by 31 before the next is added; with url 1,
            // requestHeaders 1, responseHeaders null and httpCode 500: 31, (31+1)*31=992,
            // (992+0)*31+500=31252.
            HttpUrl urlValue = this.url;
            int hash = (urlValue != null ? urlValue.hashCode() : 0) * 31;
            Headers headersValue = this.requestHeaders;
            hash = (hash + (headersValue != null ? headersValue.hashCode() : 0)) * 31;
            headersValue = this.responseHeaders;
            return (hash + (headersValue != null ? headersValue.hashCode() : 0)) * 31 + this.httpCode;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this != obj) {
                if (obj instanceof HttpFailure) {
                    HttpFailure other = (HttpFailure)obj;
                    if (Intrinsics.areEqual(this.url, other.url) && Intrinsics.areEqual(this.requestHeaders, other.requestHeaders) && Intrinsics.areEqual(this.responseHeaders, other.responseHeaders) && this.httpCode == other.httpCode) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        // Kotlin default-argument constructor: bit 4 of mask drops responseHeader
        public HttpFailure(HttpUrl httpUrl, Headers requestHeader, Headers responseHeader, int httpCode, int mask, DefaultConstructorMarker marker) {
            // Only bit value 4 is read and the marker is ignored: mask 4 stores a null
            // responseHeader even when one is passed, and mask 0 keeps the given value.
            this(httpUrl, requestHeader, (mask & 4) != 0 ? null : responseHeader, httpCode);
        }

        public HttpFailure(@NotNull HttpUrl httpUrl, @NotNull Headers requestHeader, @Nullable Headers responseHeader, int httpCode) {
            super();
            this.url = httpUrl;
            this.requestHeaders = requestHeader;
            this.responseHeaders = responseHeader;
            this.httpCode = httpCode;
        }
    }

    /**
     * The bound on ApiResponse lets toString read the result's code and message without a cast.
     */
    public static final class ServerFailure<R extends ApiResponse<?>> extends Failure {
        @NotNull
        public final HttpUrl url;
        @NotNull
        public final Headers requestHeaders;
        @Nullable
        public final Headers responseHeaders;
        @NotNull
        public final R result;

        /**
         * Returns the same object as the public result field.
         */
        @NotNull
        public final R getResult() {
            return this.result;
        }

        @Override
        @NotNull
        public String toString() {
            // With a result whose code is 1001 and message is denied, the cause reads server
            // result error, then code: 1001 and message: denied on the next two lines.
            return this.buildErrorMessage(this.url, this.requestHeaders, this.responseHeaders, "server result error:\n  code: " + this.result.getCode() + "\n  message: " + this.result.getMessage());
        }

        @Override
        public int hashCode() {
            HttpUrl urlValue = this.url;
            int hash = (urlValue != null ? urlValue.hashCode() : 0) * 31;
            Headers headersValue = this.requestHeaders;
            hash = (hash + (headersValue != null ? headersValue.hashCode() : 0)) * 31;
            headersValue = this.responseHeaders;
            hash = (hash + (headersValue != null ? headersValue.hashCode() : 0)) * 31;
            R resultValue = this.result;
            return hash + (resultValue != null ? resultValue.hashCode() : 0);
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this != obj) {
                if (obj instanceof ServerFailure) {
                    ServerFailure other = (ServerFailure)obj;
                    // The result is compared through its own equals, so equality of two
                    // ServerFailures depends on how ApiResponse defines it.
                    if (Intrinsics.areEqual(this.url, other.url) && Intrinsics.areEqual(this.requestHeaders, other.requestHeaders) && Intrinsics.areEqual(this.responseHeaders, other.responseHeaders) && Intrinsics.areEqual(this.result, other.result)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public ServerFailure(@NotNull HttpUrl httpUrl, @NotNull Headers requestHeader, @Nullable Headers responseHeader, @NotNull R result) {
            super();
            this.url = httpUrl;
            this.requestHeaders = requestHeader;
            this.responseHeaders = responseHeader;
            this.result = result;
        }
    }

    /**
     * Describes a response whose body could not be converted; everything except the URL and
     * request headers is optional.
     */
    public static final class ConvertFailure extends Failure {
        @NotNull
        public final HttpUrl url;
        @NotNull
        public final Headers requestHeaders;
        @Nullable
        public final Headers responseHeaders;
        /**
         * Boxed so that a missing status can be null, unlike the int in HttpFailure.
         */
        @Nullable
        public final Integer httpCode;
        @Nullable
        public final String stringBody;
        @Nullable
        public final Throwable throwable;

        @Override
        @NotNull
        public String toString() {
            // Assembles the cause as a fixed heading, an optional status part, then the exception
            // message and the raw body, and hands it to buildErrorMessage.
            StringBuilder builder = (new StringBuilder()).append("json convert failed:\n");
            // 为null的时候不需要拼接
            Integer code = this.httpCode;
            String codeText;
            // A null httpCode adds nothing; otherwise the part reads httpCode:200 for status 200,
            // with no line break of its own.
            if(code != null) {
                StringBuilder codeBuilder = (new StringBuilder()).append("  httpCode:").append(this.httpCode);
                codeText = codeBuilder != null ? codeBuilder.toString() : null;
                if (codeText == null) {
                    codeText = "";
                }
            } else {
                codeText = "";
            }

            Throwable cause = this.throwable;
            // String concatenation turns a null throwable, a null message or a null stringBody
            // into the text null.
            builder = builder.append(codeText).append(StringsKt.trimMargin("\n                            |  message:" + (cause != null ? cause.getMessage() : null) + "\n                            |  stringBody:" + this.stringBody + "\n                            ", "|"));
            String errorCause = builder != null ? builder.toString() : null;
            // Unlike NetworkFailure and UnknownFailure, the stored response headers are included
            // in the report.
            return this.buildErrorMessage(this.url, this.requestHeaders, this.responseHeaders, errorCause);
        }

        @Override
        public int hashCode() {
            // Combines all six fields in declaration order with factor 31, each null field
            // counting as 0.
            HttpUrl urlValue = this.url;
            int hash = (urlValue != null ? urlValue.hashCode() : 0) * 31;
            Headers headersValue = this.requestHeaders;
            hash = (hash + (headersValue != null ? headersValue.hashCode() : 0)) * 31;
            headersValue = this.responseHeaders;
            hash = (hash + (headersValue != null ? headersValue.hashCode() : 0)) * 31;
            Integer codeValue = this.httpCode;
            hash = (hash + (codeValue != null ? codeValue.hashCode() : 0)) * 31;
            String bodyValue = this.stringBody;
            hash = (hash + (bodyValue != null ? bodyValue.hashCode() : 0)) * 31;
            Throwable throwableValue = this.throwable;
            return hash + (throwableValue != null ? throwableValue.hashCode() : 0);
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this != obj) {
                if (obj instanceof ConvertFailure) {
                    ConvertFailure other = (ConvertFailure)obj;
                    // The throwable is compared with its own equals, which for most exceptions
                    // means the same instance.
                    if (Intrinsics.areEqual(this.url, other.url) && Intrinsics.areEqual(this.requestHeaders, other.requestHeaders) && Intrinsics.areEqual(this.responseHeaders, other.responseHeaders) && Intrinsics.areEqual(this.httpCode, other.httpCode) && Intrinsics.areEqual(this.stringBody, other.stringBody) && Intrinsics.areEqual(this.throwable, other.throwable)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        // Kotlin default-argument constructor: mask bits 4, 8, 0x10 and 0x20 drop the optional arguments
        public ConvertFailure(HttpUrl httpUrl, Headers requestHeader, Headers responseHeader, Integer httpCode, String stringBody, Throwable exception, int mask, DefaultConstructorMarker marker) {
            // Each bit is tested on its own: mask 0x18 nulls httpCode and stringBody but keeps
            // responseHeader and exception, and mask 0x3C nulls all four.
            this(httpUrl, requestHeader, (mask & 4) != 0 ? null : responseHeader, (mask & 8) != 0 ? null : httpCode,
                    (mask & 0x10) != 0 ? null : stringBody, (mask & 0x20) != 0 ? null : exception);
        }

        public ConvertFailure(@NotNull HttpUrl httpUrl, @NotNull Headers requestHeader, @Nullable Headers responseHeader, @Nullable Integer httpCode, @Nullable String stringBody, @Nullable Throwable exception) {
            super();
            this.url = httpUrl;
            this.requestHeaders = requestHeader;
            this.responseHeaders = responseHeader;
            this.httpCode = httpCode;
            this.stringBody = stringBody;
            this.throwable = exception;
        }
    }

    /**
     * Holds the raw body text of a response judged invalid, without any exception.
     */
    public static final class InvalidBodyFailure extends Failure {
        @NotNull
        public final HttpUrl url;
        @NotNull
        public final Headers requestHeaders;
        @Nullable
        public final Headers responseHeaders;
        @Nullable
        public final String stringBody;

        @Override
        @NotNull
        public String toString() {
            // A null stringBody prints as the text null after the data invalid line.
            return this.buildErrorMessage(this.url, this.requestHeaders, this.responseHeaders, "data invalid, stringBody:\n" + this.stringBody);
        }

        @Override
        public int hashCode() {
            HttpUrl urlValue = this.url;
            int hash = (urlValue != null ? urlValue.hashCode() : 0) * 31;
            Headers headersValue = this.requestHeaders;
            hash = (hash + (headersValue != null ? headersValue.hashCode() : 0)) * 31;
            headersValue = this.responseHeaders;
            hash = (hash + (headersValue != null ? headersValue.hashCode() : 0)) * 31;
            // A null body counts as 0, so the result is the header terms alone.
            String bodyValue = this.stringBody;
            return hash + (bodyValue != null ? bodyValue.hashCode() : 0);
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this != obj) {
                if (obj instanceof InvalidBodyFailure) {
                    InvalidBodyFailure other = (InvalidBodyFailure)obj;
                    if (Intrinsics.areEqual(this.url, other.url) && Intrinsics.areEqual(this.requestHeaders, other.requestHeaders) && Intrinsics.areEqual(this.responseHeaders, other.responseHeaders) && Intrinsics.areEqual(this.stringBody, other.stringBody)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public InvalidBodyFailure(@NotNull HttpUrl httpUrl, @NotNull Headers requestHeader, @Nullable Headers responseHeader, @Nullable String stringBody) {
            super();
            this.url = httpUrl;
            this.requestHeaders = requestHeader;
            this.responseHeaders = responseHeader;
            this.stringBody = stringBody;
        }
    }

    /**
     * Wraps any Throwable not covered by the other kinds; httpCode is optional and the throwable
     * is required.
     */
    public static final class UnknownFailure extends Failure {
        @NotNull
        public final HttpUrl url;
        @NotNull
        public final Headers requestHeaders;
        @Nullable
        public final Integer httpCode;
        @NotNull
        public final Throwable throwable;

        @Override
        @NotNull
        public String toString() {
            StringBuilder builder = new StringBuilder();

            // 确定httpCode要输出的消息
            String codeText;
            Integer code;
            // A present httpCode yields a line ending in a line break, so with status 500 and
            // message timeout the cause reads httpCode:500, then throwable:timeout on the next
            // line.
            if((code = this.httpCode) != null) {
                StringBuilder codeBuilder = (new StringBuilder()).append("  httpCode:").append(this.httpCode).append("\n");
                codeText = codeBuilder != null ? codeBuilder.toString() : null;
            } else {
                codeText = null;
            }

            // StringBuilder.append writes a null message as the text null.
            StringBuilder message = builder.append(codeText != null ? codeText : "").append("  throwable:").append(this.throwable.getMessage());
            String errorCause = message != null ? message.toString() : null;
            // Response headers are not stored, so null is passed and the report's response section
            // stays empty.
            return this.buildErrorMessage(this.url, this.requestHeaders, null, errorCause);
        }

        @Override
        public int hashCode() {
            HttpUrl urlValue = this.url;
            int hash = (urlValue != null ? urlValue.hashCode() : 0) * 31;
            Headers headersValue = this.requestHeaders;
            hash = (hash + (headersValue != null ? headersValue.hashCode() : 0)) * 31;
            Integer codeValue = this.httpCode;
            hash = (hash + (codeValue != null ? codeValue.hashCode() : 0)) * 31;
            Throwable throwableValue = this.throwable;
            return hash + (throwableValue != null ? throwableValue.hashCode() : 0);
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this != obj) {
                if (obj instanceof UnknownFailure) {
                    UnknownFailure other = (UnknownFailure)obj;
                    // httpCode is compared null-safely as a boxed Integer, so a null code matches
                    // only another null.
                    if (Intrinsics.areEqual(this.url, other.url) && Intrinsics.areEqual(this.requestHeaders, other.requestHeaders) && Intrinsics.areEqual(this.httpCode, other.httpCode) && Intrinsics.areEqual(this.throwable, other.throwable)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        // Kotlin default-argument constructor: bit 4 of mask drops httpCode
        public UnknownFailure(HttpUrl httpUrl, Headers requestHeader, Integer httpCode, Throwable throwable, int mask, DefaultConstructorMarker marker) {
            // Only bit value 4 is read: with mask 4 a passed httpCode of 500 is stored as null;
            // the marker is unused.
            this(httpUrl, requestHeader, (mask & 4) != 0 ? null : httpCode, throwable);
        }

        public UnknownFailure(@NotNull HttpUrl httpUrl, @NotNull Headers requestHeader, @Nullable Integer httpCode, @NotNull Throwable throwable) {
            super();
            this.url = httpUrl;
            this.requestHeaders = requestHeader;
            this.httpCode = httpCode;
            this.throwable = throwable;
        }
    }

    /**
     * Direct subclasses here call the marker overload instead.
     */
    public ApiResult() {
    }

    /**
     * The marker carries no data and is always passed as null; it only makes this overload
     * distinct from the no-argument one.
     */
    public ApiResult(DefaultConstructorMarker marker) {
        this();
    }
}
