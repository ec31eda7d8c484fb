package app.net;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;

import app.http.ResponseContent;

/**
 * Converter factory for {@link Optional} types. The wrapped type is converted by the converter
 * that the session finds for it, and the result is wrapped with {@link Optional#ofNullable}.
 */
public final class OptionalConverterFactory extends BodyConverter.Factory {

    OptionalConverterFactory() {
    }

    @Override
    public BodyConverter create(Type type, Annotation[] annotations, ClientSession retrofit) {
        // Null means this factory does not handle the type.
        if (BodyConverter.Factory.getRawType(type) != Optional.class) {
            return null;
        }

        // A raw Optional is not a ParameterizedType, so this cast then throws ClassCastException.
        Type innerType = BodyConverter.Factory.getTypeArgument(0, (ParameterizedType) type);
        BodyConverter delegate = retrofit.responseConverter(innerType, annotations);
        return new OptionalConverter(delegate);
    }

    static final class OptionalConverter implements BodyConverter {

        private final BodyConverter delegate;

        OptionalConverter(BodyConverter delegate) {
            this.delegate = delegate;
        }

        @Override
        public Object convert(Object value) throws IOException {
            // Any value other than a ResponseContent throws ClassCastException here.
            return convertToOptional((ResponseContent) value);
        }

        public Optional convertToOptional(ResponseContent body) throws IOException {
            // A null from the delegate becomes Optional.empty(). Exceptions from the delegate
            // propagate unchanged.
            return Optional.ofNullable(delegate.convert(body));
        }

    }

}
