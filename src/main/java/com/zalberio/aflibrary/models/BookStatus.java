/*
 * Defines the condition codes for a library copy and their kotlinx.serialization support. Each
 * constant carries a numeric code. `CompanionObject.get` maps an incoming code to a constant and
 * falls back to `None`. The nested `$serializer` encodes a constant by its ordinal position
 * against a fixed descriptor. That means the wire form depends on declaration order, not on the
 * numeric code.
 */
package com.zalberio.aflibrary.models;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.EnumDescriptor;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public enum BookStatus {
    /**
     * The fallback for any code that `get` does not recognise, including null.
     */
    None(-1),
    Ok(0),
    Damaged(1),
    SomePageLost(2),
    /**
     * The gap from 2 to 64 has no constant, so codes 3 to 63 map to `None`.
     */
    NotFound(64);

    public static final CompanionObject Companion = new CompanionObject(null);
    /**
     * A numeric code separate from the ordinal; `Damaged` has value 1 but ordinal 2.
     */
    private final int value;

    public int getValue() {
        return value;
    }

    private BookStatus(int value) {
        this.value = value;
    }

    public static final class $serializer implements GeneratedSerializer<BookStatus> {
        public final static BookStatus.$serializer INSTANCE = new BookStatus.$serializer();
        public final static SerialDescriptor descriptor;

        static {
            // The five element entries are added in declaration order, so descriptor index i lines
            // up with `values()[i]`. Reordering the constants without updating this block breaks
            // decoding.
            PluginGeneratedSerialDescriptor enumDescriptor = new EnumDescriptor("com.zalberio.aflibrary.models.BookStatus", 5);
            enumDescriptor.addElement("", false);
            enumDescriptor.addElement("0", false);
            enumDescriptor.addElement("1", false);
            enumDescriptor.addElement("2", false);
            enumDescriptor.addElement("64", false);
            descriptor = enumDescriptor;
        }

        private $serializer() {
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            return new KSerializer[0];
        }

        public BookStatus deserialize(Decoder decoder) {
            // `decodeEnum` returns a descriptor index, which is used directly as an ordinal. Index
            // 4 decodes to `NotFound`.
            return BookStatus.values()[decoder.decodeEnum(getDescriptor())];
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        public void serialize(Encoder encoder, BookStatus value) {
            // Writes the ordinal, not `getValue()`. `Damaged` goes out as index 2 even though its
            // code is 1.
            encoder.encodeEnum(getDescriptor(), value.ordinal());
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }
    public final static class CompanionObject {
        /**
         * Compares the boxed code with each known value in turn. Null, -1 or 3 all land on `None`,
         * and 64 gives `NotFound`.
         */
        public final BookStatus get(Integer code) {
            return
                    (code !=null && code == 0)?
                            BookStatus.Ok :
                            (code !=null && code == 1)?
                                    BookStatus.Damaged :
                                    (code !=null && code == 2)?
                                            BookStatus.SomePageLost :
                                            (code !=null && code == 64)?
                                                    BookStatus.NotFound :
                                                    BookStatus.None
                    ;

        }

        public final KSerializer<BookStatus> serializer() {
            return BookStatus.$serializer.INSTANCE;
        }

        private CompanionObject() {
        }

        /**
         * The marker argument is ignored; it only tells this public constructor apart from the
         * private one it delegates to.
         */
        public CompanionObject(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
