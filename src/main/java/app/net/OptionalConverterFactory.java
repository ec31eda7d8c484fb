package app.net;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converter factory for {@link Optional} types. The wrapped type is converted by the converter
 * that Retrofit finds for it, and the result is wrapped with {@link Optional#ofNullable}.
 */
public final class OptionalConverterFactory extends Converter.Factory {

    OptionalConverterFactory() {
    }

    @Override
    public Converter responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Null means this factory does not handle the type.
        if (Converter.Factory.getRawType(type) != Optional.class) {
            return null;
        }

        // A raw Optional is not a ParameterizedType, so this cast then throws ClassCastException.
        Type innerType = Converter.Factory.getParameterUpperBound(0, (ParameterizedType) type);
        Converter delegate = retrofit.responseBodyConverter(innerType, annotations);
        return new OptionalConverter(delegate);
    }

    static final class OptionalConverter implements Converter {

        private final Converter delegate;

        OptionalConverter(Converter delegate) {
            this.delegate = delegate;
        }

        @Override
        public Object convert(Object value) throws IOException {
            // Any value other than a ResponseBody throws ClassCastException here.
            return convertToOptional((ResponseBody) value);
        }

        public Optional convertToOptional(ResponseBody body) throws IOException {
            // A null from the delegate becomes Optional.empty(). Exceptions from the delegate
            // propagate unchanged.
            return Optional.ofNullable(delegate.convert(body));
        }

    }

}
