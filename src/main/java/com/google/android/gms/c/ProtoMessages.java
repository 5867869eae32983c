/*
 * Encodes and decodes six protocol buffer nano messages. SyncConfig is the outer one and nests
 * KeyValue entries, a ClientInfo, a Manifest, a BlobRecord and a Result as length-delimited
 * sub-messages. Each type follows one cycle: the constructor sets defaults and marks the size
 * cache unset, and computeSerializedSize counts exactly the bytes that writeTo emits. writeTo
 * writes non-default fields in ascending field order and then any kept unknown fields, while
 * mergeFrom reads tags until end of input. Default-valued fields are never written, so decoding
 * cannot tell them from absent ones. equals and hashCode cover the same fields and treat null and
 * empty unknown data alike.
 */
package com.google.android.gms.c;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * Acts only as a namespace: the interface declares no methods, and nested classes of an interface
 * are implicitly public and static, so callers refer to them as ProtoMessages.SyncConfig and so
 * on.
 */
public interface ProtoMessages {
    /**
     * Message with a bytes field 1, a repeated bytes field 2 and a bool field 3; SyncConfig holds
     * one as its field 16.
     */
    final class BlobRecord extends ExtendableMessageNano<BlobRecord> {
        /**
         * Field 1; a zero-length array is the default and is neither counted nor written, so an
         * empty payload and an absent one decode the same.
         */
        public byte[] payload;
        /**
         * Field 2, one wire entry per element; null elements are skipped by both sizing and
         * writing, so they vanish on a round trip.
         */
        public byte[][] chunks;
        /**
         * Field 3, counted and written only when true.
         */
        public boolean enabled;

        /**
         * Must count the same fields under the same conditions writeTo uses to emit them, because
         * a nested BlobRecord's length prefix inside SyncConfig comes from this size.
         */
        @Override
        protected final int computeSerializedSize() {
            // Counts chunks that will actually be written, since each costs a one-byte tag for
            // field 2.
            int nonNullCount = 0;
            // Starts from the bytes of unknown fields and extensions kept by the superclass, which
            // writeTo emits after the known fields.
            int computeSerializedSize = super.computeSerializedSize();
            if (!Arrays.equals(this.payload, WireFormatNano.EMPTY_BYTES)) {
                // computeBytesSize covers tag, length varint and data; e.g. a 3-byte payload costs
                // 1 + 1 + 3 = 5 bytes.
                computeSerializedSize += CodedOutputByteBufferNano.computeBytesSize(1, this.payload);
            }
            // With no chunks only the bool can add bytes; this branch returns early, so both exits
            // must add the enabled cost the same way.
            if (this.chunks == null || this.chunks.length <= 0) {
                // A true bool costs its one-byte tag plus one value byte.
                return this.enabled ? computeSerializedSize + (CodedOutputByteBufferNano.computeTagSize(3) + 1) : computeSerializedSize;
            } else {
                int index;
                int dataSize = 0;
                for (index = 0; index < this.chunks.length; index++) {
                    byte[] chunk = this.chunks[index];
                    if (chunk != null) {
                        nonNullCount++;
                        // The NoTag size is the length varint plus the data; the tag bytes are
                        // added in bulk after the loop.
                        dataSize += CodedOutputByteBufferNano.computeBytesSizeNoTag(chunk);
                    }
                }
                // Adds one tag byte per written chunk; e.g. chunks {2 bytes, null} give dataSize 3
                // and nonNullCount 1, so 4 bytes, and with a 3-byte payload (5) and enabled true
                // (2) the message totals 11 plus unknown fields.
                computeSerializedSize = (computeSerializedSize + dataSize) + (nonNullCount * 1);
                return this.enabled ? computeSerializedSize + (CodedOutputByteBufferNano.computeTagSize(3) + 1) : computeSerializedSize;
            }
        }

        /**
         * Sets every field to the value that sizing and writing treat as absent; cachedSize -1
         * marks the serialized size as not yet computed.
         */
        public BlobRecord() {
            this.payload = WireFormatNano.EMPTY_BYTES;
            this.chunks = WireFormatNano.EMPTY_BYTES_ARRAY;
            this.enabled = false;
            this.unknownFieldData = null;
            this.cachedSize = -1;
        }

        /**
         * Writes fields 1, 2 and 3 in order and then unknown fields; each skip condition mirrors
         * computeSerializedSize.
         */
        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!Arrays.equals(this.payload, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(1, this.payload);
            }
            if (this.chunks != null && this.chunks.length > 0) {
                for (int index = 0; index < this.chunks.length; index++) {
                    byte[] chunk = this.chunks[index];
                    if (chunk != null) {
                        // Each element goes out unpacked with its own field-2 tag, the form the
                        // tag-18 case of mergeFrom reads.
                        output.writeBytes(2, chunk);
                    }
                }
            }
            if (this.enabled) {
                output.writeBool(3, this.enabled);
            }
            // Unknown fields and extensions are emitted last, after the known fields.
            super.writeTo(output);
        }

        /**
         * Loops until readTag returns 0 at end of input or storeUnknownField declines a tag, then
         * returns this; payload and enabled are overwritten by the last value read, while chunks
         * are appended to whatever the message already holds.
         */
        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at end of input; break leaves the switch and reaches the
                    // return below it.
                    case 0:
                        break;
                    // Tag 10 is (1 << 3) | 2, field 1 with the length-delimited wire type.
                    case 10:
                        this.payload = input.readBytes();
                        // continue inside the switch restarts the enclosing while loop to read the
                        // next tag.
                        continue;
                    case 18: {
                        // Looks ahead and counts how many consecutive tag-18 entries follow, the
                        // current one included, so the array is allocated once; the input position
                        // is left where it was.
                        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        // Existing chunks are kept and the incoming ones appended after them.
                        int index = this.chunks == null ? 0 : this.chunks.length;
                        byte[][] merged = new byte[(count + index)][];
                        if (index != 0) {
                            System.arraycopy(this.chunks, 0, merged, 0, index);
                        }
                        // Reads every element but the last, consuming the known repeated tag
                        // between them; e.g. with 2 existing chunks and 3 incoming, count is 3,
                        // merged has 5 slots, and slots 2 and 3 are filled here.
                        while (index < merged.length - 1) {
                            merged[index] = input.readBytes();
                            input.readTag();
                            index++;
                        }
                        // The last element is read without consuming a tag, so the next loop pass
                        // reads whatever tag follows the run.
                        merged[index] = input.readBytes();
                        this.chunks = merged;
                        continue;
                    }
                    // Tag 24 is (3 << 3) | 0, field 3 as a varint.
                    case 24:
                        this.enabled = input.readBool();
                        continue;
                    // Unknown tags are stored so writeTo can emit them again; storeUnknownField
                    // returns false for an end-group tag, which ends parsing.
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        /**
         * Returns false at the first differing field; payload is compared by content, chunks
         * through InternalNano.
         */
        @Override
        public final boolean equals(Object obj) {
            boolean result = true;
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof BlobRecord)) {
                return false;
            }
            BlobRecord blobRecord = (BlobRecord) obj;
            // Content equality here pairs with the Arrays.hashCode used for payload in hashCode.
            if (!Arrays.equals(this.payload, blobRecord.payload)) {
                return false;
            }
            if (!InternalNano.equals(this.chunks, blobRecord.chunks)) {
                return false;
            }
            if (this.enabled != blobRecord.enabled) {
                return false;
            }
            // A null and an empty unknown-field set count as equal, so a freshly built message can
            // equal a parsed one that kept no unknown fields.
            if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
                if (blobRecord.unknownFieldData != null && !blobRecord.unknownFieldData.isEmpty()) {
                    result = false;
                }
            } else if (!this.unknownFieldData.equals(blobRecord.unknownFieldData)) {
                return false;
            }
            return result;
        }

        /**
         * Seeds with 17 * 31 = 527 plus the class-name hash, so different message types with
         * matching fields tend to hash apart, then folds each field in with multiplier 31 in the
         * order equals checks them.
         */
        @Override
        public final int hashCode() {
            int unknownHash = 0;
            // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
            int hashCode = (((((((getClass().getName().hashCode() + 527) * 31) + Arrays.hashCode(this.payload)) * 31) + InternalNano.hashCode(this.chunks)) * 31) + (this.enabled ? 1231 : 1237)) * 31;
            // Unknown data adds 0 when null or empty, matching the way equals treats both alike.
            if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
                unknownHash = this.unknownFieldData.hashCode();
            }
            return hashCode + unknownHash;
        }
    }

    /**
     * Message with an enum-like int field 1 and string fields 2 and 3; SyncConfig holds one as its
     * field 9.
     */
    final class ClientInfo extends ExtendableMessageNano<ClientInfo> {
        /**
         * Field 1; mergeFrom stores only values 0 to 26, and 0 is the default that is not written.
         */
        public int kind;
        /**
         * Field 2; the empty string is the default and is left out of the output.
         */
        public String label;
        /**
         * Field 3, with the same empty-string default as label.
         */
        public String detail;

        /**
         * Defaults here are exactly the values computeSerializedSize and writeTo skip.
         */
        public ClientInfo() {
            this.kind = 0;
            this.label = "";
            this.detail = "";
            this.unknownFieldData = null;
            this.cachedSize = -1;
        }

        /**
         * Reads fields 1 to 3 until end of input; a repeated tag overwrites the earlier value, and
         * tags it does not know are kept as unknown fields.
         */
        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        break;
                    // Tag 8 is field 1 as a varint.
                    case 8: {
                        // The varint is consumed either way; values 0 to 26 are stored, while any
                        // other value, e.g. 27 or -1, is dropped without being kept as an unknown
                        // field, so kind keeps its previous value and the number is lost on a
                        // round trip.
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                            case 25:
                            case 26:
                                this.kind = value;
                                continue;
                            default:
                                continue;
                        }
                    }
                    // Tag 18 is field 2, length-delimited, decoded as a UTF-8 string.
                    case 18:
                        this.label = input.readString();
                        continue;
                    // Tag 26 is field 3, length-delimited.
                    case 26:
                        this.detail = input.readString();
                        continue;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        /**
         * Compares kind, then both strings null-safely, then unknown fields, returning false at
         * the first difference.
         */
        @Override
        public final boolean equals(Object obj) {
            boolean result = true;
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof ClientInfo)) {
                return false;
            }
            ClientInfo clientInfo = (ClientInfo) obj;
            if (this.kind != clientInfo.kind) {
                return false;
            }
            if (this.label == null) {
                if (clientInfo.label != null) {
                    return false;
                }
            } else if (!this.label.equals(clientInfo.label)) {
                return false;
            }
            if (this.detail == null) {
                if (clientInfo.detail != null) {
                    return false;
                }
            } else if (!this.detail.equals(clientInfo.detail)) {
                return false;
            }
            if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
                if (clientInfo.unknownFieldData != null && !clientInfo.unknownFieldData.isEmpty()) {
                    result = false;
                }
            } else if (!this.unknownFieldData.equals(clientInfo.unknownFieldData)) {
                return false;
            }
            return result;
        }

        @Override
        public final int hashCode() {
            int unknownHash = 0;
            // kind is added as its raw value and a null string contributes 0; the running value is
            // multiplied by 31 once more before unknown data is added.
            int hashCode = (((((((getClass().getName().hashCode() + 527) * 31) + this.kind) * 31) + (this.label == null ? 0 : this.label.hashCode())) * 31) + (this.detail == null ? 0 : this.detail.hashCode())) * 31;
            if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
                unknownHash = this.unknownFieldData.hashCode();
            }
            return hashCode + unknownHash;
        }

        /**
         * Adds each field only under the condition writeTo uses to emit it, on top of the
         * superclass size for unknown fields.
         */
        @Override
        protected final int computeSerializedSize() {
            int computeSerializedSize = super.computeSerializedSize();
            if (this.kind != 0) {
                // computeInt32Size covers the one-byte tag and the value varint; e.g. kind 5 and
                // kind 26 each cost 2 bytes since both fit in one varint byte.
                computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(1, this.kind);
            }
            if (!this.label.equals("")) {
                // computeStringSize covers tag, length varint and UTF-8 bytes; e.g. label "ab"
                // costs 1 + 1 + 2 = 4 bytes.
                computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(2, this.label);
            }
            return !this.detail.equals("") ? computeSerializedSize + CodedOutputByteBufferNano.computeStringSize(3, this.detail) : computeSerializedSize;
        }

        /**
         * Emits fields 1, 2 and 3 in order and then unknown fields; the skip conditions must stay
         * in step with computeSerializedSize.
         */
        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.kind != 0) {
                output.writeInt32(1, this.kind);
            }
            if (!this.label.equals("")) {
                output.writeString(2, this.label);
            }
            if (!this.detail.equals("")) {
                output.writeString(3, this.detail);
            }
            super.writeTo(output);
        }
    }

    /**
     * Pair of string fields 1 and 2; SyncConfig holds a repeated list of them as field 3.
     */
    final class KeyValue extends ExtendableMessageNano<KeyValue> {
        /**
         * Shared zero-length array handed out by emptyArray; volatile so a thread that reads it as
         * non-null also sees the finished array.
         */
        private static volatile KeyValue[] cachedEmpty;
        public String key;
        public String value;

        /**
         * Empty strings are the defaults that sizing and writing skip.
         */
        public KeyValue() {
            this.key = "";
            this.value = "";
            this.unknownFieldData = null;
            this.cachedSize = -1;
        }

        /**
         * Reads tags 10 and 18, fields 1 and 2, both length-delimited; a later occurrence
         * overwrites the earlier string, and unknown tags are stored.
         */
        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        break;
                    case 10:
                        this.key = input.readString();
                        continue;
                    case 18:
                        this.value = input.readString();
                        continue;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        /**
         * Creates the shared empty array lazily with double-checked locking on the library's
         * lazy-init lock: the outer check avoids locking once it exists, and the inner check stops
         * two racing threads from each creating one. Each caller gets the same instance, which
         * SyncConfig uses as its default entries.
         */
        public static KeyValue[] emptyArray() {
            if (cachedEmpty == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (cachedEmpty == null) {
                        cachedEmpty = new KeyValue[0];
                    }
                }
            }
            return cachedEmpty;
        }

        /**
         * Compares key and value null-safely, then unknown fields under the rule that null and
         * empty match.
         */
        @Override
        public final boolean equals(Object obj) {
            boolean result = true;
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof KeyValue)) {
                return false;
            }
            KeyValue keyValue = (KeyValue) obj;
            if (this.key == null) {
                if (keyValue.key != null) {
                    return false;
                }
            } else if (!this.key.equals(keyValue.key)) {
                return false;
            }
            if (this.value == null) {
                if (keyValue.value != null) {
                    return false;
                }
            } else if (!this.value.equals(keyValue.value)) {
                return false;
            }
            if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
                if (keyValue.unknownFieldData != null && !keyValue.unknownFieldData.isEmpty()) {
                    result = false;
                }
            } else if (!this.unknownFieldData.equals(keyValue.unknownFieldData)) {
                return false;
            }
            return result;
        }

        /**
         * Folds the class-name hash, key and value with multiplier 31; null strings contribute 0.
         */
        @Override
        public final int hashCode() {
            int unknownHash = 0;
            int hashCode = (((((getClass().getName().hashCode() + 527) * 31) + (this.key == null ? 0 : this.key.hashCode())) * 31) + (this.value == null ? 0 : this.value.hashCode())) * 31;
            if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
                unknownHash = this.unknownFieldData.hashCode();
            }
            return hashCode + unknownHash;
        }

        /**
         * An empty key or value is the default and adds no bytes; e.g. key "id" with an empty
         * value costs 1 + 1 + 2 = 4 bytes.
         */
        @Override
        protected final int computeSerializedSize() {
            int computeSerializedSize = super.computeSerializedSize();
            if (!this.key.equals("")) {
                computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(1, this.key);
            }
            return !this.value.equals("") ? computeSerializedSize + CodedOutputByteBufferNano.computeStringSize(2, this.value) : computeSerializedSize;
        }

        /**
         * Writes key then value, each skipped when empty, then any unknown fields.
         */
        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.key.equals("")) {
                output.writeString(1, this.key);
            }
            if (!this.value.equals("")) {
                output.writeString(2, this.value);
            }
            super.writeTo(output);
        }
    }

    /**
     * Message of four repeated fields: strings 1 and 2, int32 3 and int64 4; SyncConfig holds one
     * as its field 7. writeTo emits the numeric lists unpacked, one tag per element, while
     * mergeFrom accepts both unpacked and packed encodings for them.
     */
    final class Manifest extends ExtendableMessageNano<Manifest> {
        /**
         * Field 1, repeated string; null elements are skipped when sizing and writing.
         */
        public String[] names;
        /**
         * Field 2, repeated string, with the same null handling as names.
         */
        public String[] tags;
        /**
         * Field 3, repeated int32.
         */
        public int[] codes;
        /**
         * Field 4, repeated int64.
         */
        public long[] counts;

        /**
         * Each list starts as a shared empty array from WireFormatNano; mergeFrom replaces these
         * arrays rather than writing into them.
         */
        public Manifest() {
            this.names = WireFormatNano.EMPTY_STRING_ARRAY;
            this.tags = WireFormatNano.EMPTY_STRING_ARRAY;
            this.codes = WireFormatNano.EMPTY_INT_ARRAY;
            this.counts = WireFormatNano.EMPTY_LONG_ARRAY;
            this.unknownFieldData = null;
            this.cachedSize = -1;
        }

        /**
         * Sums each list's data size plus one tag byte per written element, in the same field
         * order writeTo uses.
         */
        @Override
        protected final int computeSerializedSize() {
            // Index for the counts loop, declared up front and used only there.
            int i = 0;
            int computeSerializedSize = super.computeSerializedSize();
            if (this.names != null && this.names.length > 0) {
                int dataSize = 0;
                int nonNullCount = 0;
                for (int index = 0; index < this.names.length; index++) {
                    String name = this.names[index];
                    if (name != null) {
                        nonNullCount++;
                        // NoTag size is the length varint plus UTF-8 bytes; the one-byte tag for
                        // field 1 is added per non-null name after the loop.
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(name);
                    }
                }
                // e.g. names {"a", null, "bc"} give dataSize (1 + 1) + (1 + 2) = 5 and
                // nonNullCount 2, adding 7 bytes.
                computeSerializedSize = (computeSerializedSize + dataSize) + (nonNullCount * 1);
            }
            if (this.tags != null && this.tags.length > 0) {
                int dataSize = 0;
                int nonNullCount = 0;
                for (int index = 0; index < this.tags.length; index++) {
                    String tag = this.tags[index];
                    if (tag != null) {
                        nonNullCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(tag);
                    }
                }
                computeSerializedSize = (computeSerializedSize + dataSize) + (nonNullCount * 1);
            }
            if (this.codes != null && this.codes.length > 0) {
                int dataSize = 0;
                for (int index = 0; index < this.codes.length; index++) {
                    // A negative int32 is sign-extended and takes a 10-byte varint, while 0 to 127
                    // take one byte.
                    dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(this.codes[index]);
                }
                // Every element counts here since int arrays cannot hold nulls; e.g. codes {1,
                // 300} cost (1 + 2) + 2 tag bytes = 5 bytes.
                computeSerializedSize = (computeSerializedSize + dataSize) + (this.codes.length * 1);
            }
            if (this.counts != null && this.counts.length > 0) {
                int dataSize = 0;
                while (i < this.counts.length) {
                    // Int64 values take 1 to 10 varint bytes; e.g. 127 takes 1 and 128 takes 2.
                    dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(this.counts[i]);
                    i++;
                }
                // One tag byte per element for field 4.
                computeSerializedSize = (computeSerializedSize + dataSize) + (this.counts.length * 1);
            }
            return computeSerializedSize;
        }

        /**
         * Names and tags are appended from runs of tags 10 and 18; codes and counts accept both
         * the unpacked tags 24 and 32 and the packed tags 26 and 34, appending to existing values
         * in every case.
         */
        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        break;
                    case 10: {
                        // Counts the run of consecutive tag-10 entries ahead so the array grows
                        // once; the input position is unchanged.
                        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int index = this.names == null ? 0 : this.names.length;
                        String[] merged = new String[(count + index)];
                        if (index != 0) {
                            System.arraycopy(this.names, 0, merged, 0, index);
                        }
                        // Between elements the known repeated tag is consumed; the last element is
                        // read without its following tag so the outer loop reads that tag.
                        while (index < merged.length - 1) {
                            merged[index] = input.readString();
                            input.readTag();
                            index++;
                        }
                        merged[index] = input.readString();
                        this.names = merged;
                        continue;
                    }
                    case 18: {
                        // Same append pattern as names, for tag 18.
                        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int index = this.tags == null ? 0 : this.tags.length;
                        String[] merged = new String[(count + index)];
                        if (index != 0) {
                            System.arraycopy(this.tags, 0, merged, 0, index);
                        }
                        while (index < merged.length - 1) {
                            merged[index] = input.readString();
                            input.readTag();
                            index++;
                        }
                        merged[index] = input.readString();
                        this.tags = merged;
                        continue;
                    }
                    // Tag 24 is field 3 as a single varint; a run of them is gathered into one
                    // allocation.
                    case 24: {
                        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 24);
                        int index = this.codes == null ? 0 : this.codes.length;
                        int[] merged = new int[(count + index)];
                        if (index != 0) {
                            System.arraycopy(this.codes, 0, merged, 0, index);
                        }
                        while (index < merged.length - 1) {
                            merged[index] = input.readInt32();
                            input.readTag();
                            index++;
                        }
                        merged[index] = input.readInt32();
                        this.codes = merged;
                        continue;
                    }
                    // Tag 26 is field 3 with the length-delimited wire type, the packed form: a
                    // byte length followed by untagged values, and the length is installed as a
                    // limit so reading stops at the block's end.
                    case 26: {
                        // packed form: count the values first, then rewind and read them
                        int oldLimit = input.pushLimit(input.readInt32());
                        // Remembers where the values start so the counting pass can be undone.
                        int position = input.getPosition();
                        int count = 0;
                        // e.g. a 3-byte block holding 1 (one byte) and 300 (two bytes) yields
                        // count 2.
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt32();
                            count++;
                        }
                        // Returns to the first value so the second pass reads them into the array.
                        input.rewindToPosition(position);
                        int index = this.codes == null ? 0 : this.codes.length;
                        int[] merged = new int[(count + index)];
                        if (index != 0) {
                            System.arraycopy(this.codes, 0, merged, 0, index);
                        }
                        // No tags separate packed values, so all count elements are read in this
                        // one loop, unlike the unpacked case.
                        while (index < merged.length) {
                            merged[index] = input.readInt32();
                            index++;
                        }
                        this.codes = merged;
                        // Restores the enclosing limit saved by pushLimit so parsing continues
                        // with the rest of the message.
                        input.popLimit(oldLimit);
                        continue;
                    }
                    // Tag 32 is field 4 as a single varint, appended the same way as codes.
                    case 32: {
                        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 32);
                        int index = this.counts == null ? 0 : this.counts.length;
                        long[] merged = new long[(count + index)];
                        if (index != 0) {
                            System.arraycopy(this.counts, 0, merged, 0, index);
                        }
                        while (index < merged.length - 1) {
                            merged[index] = input.readInt64();
                            input.readTag();
                            index++;
                        }
                        merged[index] = input.readInt64();
                        this.counts = merged;
                        continue;
                    }
                    // Tag 34 is field 4 in packed form; values are read as int64 varints within
                    // the pushed limit.
                    case 34: {
                        // packed form: count the values first, then rewind and read them
                        int oldLimit = input.pushLimit(input.readInt32());
                        int position = input.getPosition();
                        int count = 0;
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            count++;
                        }
                        input.rewindToPosition(position);
                        int index = this.counts == null ? 0 : this.counts.length;
                        long[] merged = new long[(count + index)];
                        if (index != 0) {
                            System.arraycopy(this.counts, 0, merged, 0, index);
                        }
                        while (index < merged.length) {
                            merged[index] = input.readInt64();
                            index++;
                        }
                        this.counts = merged;
                        input.popLimit(oldLimit);
                        continue;
                    }
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        /**
         * Emits names, tags, codes and counts in field order, each element with its own tag,
         * matching the one tag byte per element that computeSerializedSize adds.
         */
        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            int i = 0;
            if (this.names != null && this.names.length > 0) {
                for (int index = 0; index < this.names.length; index++) {
                    String name = this.names[index];
                    // Null names are skipped here and in sizing alike, keeping the two in step.
                    if (name != null) {
                        output.writeString(1, name);
                    }
                }
            }
            if (this.tags != null && this.tags.length > 0) {
                for (int index = 0; index < this.tags.length; index++) {
                    String tag = this.tags[index];
                    if (tag != null) {
                        output.writeString(2, tag);
                    }
                }
            }
            if (this.codes != null && this.codes.length > 0) {
                for (int code : this.codes) {
                    output.writeInt32(3, code);
                }
            }
            if (this.counts != null && this.counts.length > 0) {
                while (i < this.counts.length) {
                    output.writeInt64(4, this.counts[i]);
                    i++;
                }
            }
            super.writeTo(output);
        }

        /**
         * Compares the four lists with InternalNano helpers, then unknown fields.
         */
        @Override
        public final boolean equals(Object obj) {
            boolean result = true;
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Manifest)) {
                return false;
            }
            Manifest manifest = (Manifest) obj;
            if (!InternalNano.equals(this.names, manifest.names)) {
                return false;
            }
            if (!InternalNano.equals(this.tags, manifest.tags)) {
                return false;
            }
            if (!InternalNano.equals(this.codes, manifest.codes)) {
                return false;
            }
            if (!InternalNano.equals(this.counts, manifest.counts)) {
                return false;
            }
            if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
                if (manifest.unknownFieldData != null && !manifest.unknownFieldData.isEmpty()) {
                    result = false;
                }
            } else if (!this.unknownFieldData.equals(manifest.unknownFieldData)) {
                return false;
            }
            return result;
        }

        /**
         * Folds the four lists through InternalNano.hashCode, the same helper family equals uses,
         * with multiplier 31.
         */
        @Override
        public final int hashCode() {
            int unknownHash = 0;
            int hashCode = (((((((((getClass().getName().hashCode() + 527) * 31) + InternalNano.hashCode(this.names)) * 31) + InternalNano.hashCode(this.tags)) * 31) + InternalNano.hashCode(this.codes)) * 31) + InternalNano.hashCode(this.counts)) * 31;
            if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
                unknownHash = this.unknownFieldData.hashCode();
            }
            return hashCode + unknownHash;
        }
    }

    /**
     * Message with one enum-like int field 1; SyncConfig holds one as its field 23.
     */
    final class Result extends ExtendableMessageNano<Result> {
        /**
         * -1 is the default and means absent: it is never written, while 0 is written like any
         * other stored value.
         */
        public int status;

        /**
         * status starts at -1 rather than 0, so a new Result serializes to no bytes.
         */
        public Result() {
            this.status = -1;
            this.unknownFieldData = null;
            this.cachedSize = -1;
        }

        /**
         * Reads field 1 until end of input; other tags are stored as unknown fields.
         */
        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        break;
                    // Tag 8 is field 1 as a varint; only -1 to 17 are stored, and any other value
                    // is consumed and dropped, so status keeps its prior value.
                    case 8: {
                        int value = input.readInt32();
                        switch (value) {
                            case -1:
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                this.status = value;
                                continue;
                            default:
                                continue;
                        }
                    }
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        /**
         * Compares status, then unknown fields under the null-equals-empty rule.
         */
        @Override
        public final boolean equals(Object obj) {
            boolean result = true;
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Result)) {
                return false;
            }
            Result other = (Result) obj;
            if (this.status != other.status) {
                return false;
            }
            if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
                if (other.unknownFieldData != null && !other.unknownFieldData.isEmpty()) {
                    result = false;
                }
            } else if (!this.unknownFieldData.equals(other.unknownFieldData)) {
                return false;
            }
            return result;
        }

        /**
         * status is added as its raw value; e.g. a default Result with no unknown data hashes to
         * ((name hash + 527) * 31 - 1) * 31.
         */
        @Override
        public final int hashCode() {
            int unknownHash = 0;
            int hashCode = (((getClass().getName().hashCode() + 527) * 31) + this.status) * 31;
            if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
                unknownHash = this.unknownFieldData.hashCode();
            }
            return hashCode + unknownHash;
        }

        /**
         * Adds field 1 only when status differs from -1; e.g. status 3 costs 2 bytes, one tag byte
         * and one varint byte.
         */
        @Override
        protected final int computeSerializedSize() {
            int computeSerializedSize = super.computeSerializedSize();
            return this.status != -1 ? computeSerializedSize + CodedOutputByteBufferNano.computeInt32Size(1, this.status) : computeSerializedSize;
        }

        /**
         * Skips status exactly when computeSerializedSize does, then writes unknown fields.
         */
        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.status != -1) {
                output.writeInt32(1, this.status);
            }
            super.writeTo(output);
        }
    }

    /**
     * Outer message with scalar, string, bytes and repeated fields plus nested KeyValue,
     * ClientInfo, Manifest, BlobRecord and Result messages. Field numbers run 1 to 3 and 6 to 23;
     * tags for 4 and 5 have no case and go through storeUnknownField like any unknown tag.
     */
    final class SyncConfig extends ExtendableMessageNano<SyncConfig> {
        /**
         * Field 1, int64; 0 is the default and is not written.
         */
        public long startTime;
        /**
         * Field 17, int64, default 0.
         */
        public long endTime;
        /**
         * Field 21, int64, default 0.
         */
        public long deadline;
        /**
         * Field 2, string, default empty.
         */
        public String title;
        /**
         * Field 11, int32, default 0.
         */
        public int count;
        /**
         * Field 12, int32, default 0.
         */
        public int limit;
        /**
         * Field 10, written only when true.
         */
        public boolean flagged;
        /**
         * Field 3, repeated KeyValue; null elements are skipped when sizing and writing.
         */
        public KeyValue[] entries;
        /**
         * Field 9; null means absent, and mergeFrom creates it on first sight and merges later
         * occurrences into the same instance.
         */
        public ClientInfo header;
        /**
         * Field 6, bytes, default zero-length.
         */
        public byte[] keyBytes;
        /**
         * Field 8, bytes, default zero-length.
         */
        public byte[] valueBytes;
        /**
         * Field 13, bytes, default zero-length.
         */
        public byte[] digest;
        /**
         * Field 7, nested Manifest, null when absent.
         */
        public Manifest bundle;
        /**
         * Field 14, string, default empty.
         */
        public String endpoint;
        /**
         * Field 15, a zigzag-encoded signed varint whose default 180000 is not written.
         */
        public long timeoutMillis;
        /**
         * Field 16, nested BlobRecord, null when absent.
         */
        public BlobRecord blob;
        /**
         * Field 18, bytes, default zero-length.
         */
        public byte[] salt;
        /**
         * Field 19; mergeFrom stores only 0, 1 or 2.
         */
        public int mode;
        /**
         * Field 20, repeated int32, written unpacked but read in either form.
         */
        public int[] ids;
        /**
         * Field 22, int64, default 0.
         */
        public long sequence;
        /**
         * Field 23, nested Result, null when absent.
         */
        public Result extra;

        /**
         * Defaults match what sizing and writing skip, including 180000 for timeoutMillis; entries
         * starts as the shared array from KeyValue.emptyArray, which mergeFrom replaces rather
         * than modifies.
         */
        public SyncConfig() {
            this.startTime = 0;
            this.endTime = 0;
            this.deadline = 0;
            this.title = "";
            this.count = 0;
            this.limit = 0;
            this.flagged = false;
            this.entries = KeyValue.emptyArray();
            this.header = null;
            this.keyBytes = WireFormatNano.EMPTY_BYTES;
            this.valueBytes = WireFormatNano.EMPTY_BYTES;
            this.digest = WireFormatNano.EMPTY_BYTES;
            this.bundle = null;
            this.endpoint = "";
            this.timeoutMillis = 180000;
            this.blob = null;
            this.salt = WireFormatNano.EMPTY_BYTES;
            this.mode = 0;
            this.ids = WireFormatNano.EMPTY_INT_ARRAY;
            this.sequence = 0;
            this.extra = null;
            this.unknownFieldData = null;
            this.cachedSize = -1;
        }

        /**
         * Adds each field under exactly the condition and in the order writeTo uses; nested
         * messages are sized through computeMessageSize, which asks each one for its serialized
         * size and so refreshes its cached size before writing.
         */
        @Override
        protected final int computeSerializedSize() {
            int i = 0;
            int computeSerializedSize = super.computeSerializedSize();
            if (this.startTime != 0) {
                computeSerializedSize += CodedOutputByteBufferNano.computeInt64Size(1, this.startTime);
            }
            if (!this.title.equals("")) {
                computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(2, this.title);
            }
            if (this.entries != null && this.entries.length > 0) {
                for (int index = 0; index < this.entries.length; index++) {
                    KeyValue keyValue = this.entries[index];
                    if (keyValue != null) {
                        // computeMessageSize counts the tag, the length varint and the nested
                        // message's own size.
                        computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(3, keyValue);
                    }
                }
            }
            if (!Arrays.equals(this.keyBytes, WireFormatNano.EMPTY_BYTES)) {
                computeSerializedSize += CodedOutputByteBufferNano.computeBytesSize(6, this.keyBytes);
            }
            if (this.bundle != null) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(7, this.bundle);
            }
            if (!Arrays.equals(this.valueBytes, WireFormatNano.EMPTY_BYTES)) {
                computeSerializedSize += CodedOutputByteBufferNano.computeBytesSize(8, this.valueBytes);
            }
            if (this.header != null) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(9, this.header);
            }
            if (this.flagged) {
                // A true bool costs its one-byte tag plus one value byte.
                computeSerializedSize += CodedOutputByteBufferNano.computeTagSize(10) + 1;
            }
            if (this.count != 0) {
                computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(11, this.count);
            }
            if (this.limit != 0) {
                computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(12, this.limit);
            }
            if (!Arrays.equals(this.digest, WireFormatNano.EMPTY_BYTES)) {
                computeSerializedSize += CodedOutputByteBufferNano.computeBytesSize(13, this.digest);
            }
            if (!this.endpoint.equals("")) {
                computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(14, this.endpoint);
            }
            // The default 180000 is skipped, while any other value, including 0, is counted.
            if (this.timeoutMillis != 180000) {
                // e.g. 1000 zigzags to 2000, a 2-byte varint, plus the 1-byte tag for field 15,
                // giving 3 bytes; -1 zigzags to 1 and costs 2.
                long timeout = this.timeoutMillis;
                // zigzag-encoded varint after the tag
                computeSerializedSize += CodedOutputByteBufferNano.computeRawVarint64Size(CodedOutputByteBufferNano.encodeZigZag64(timeout)) + CodedOutputByteBufferNano.computeTagSize(15);
            }
            // Fields 16 and above need a two-byte tag, which computeMessageSize and the other
            // compute helpers include.
            if (this.blob != null) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(16, this.blob);
            }
            if (this.endTime != 0) {
                computeSerializedSize += CodedOutputByteBufferNano.computeInt64Size(17, this.endTime);
            }
            if (!Arrays.equals(this.salt, WireFormatNano.EMPTY_BYTES)) {
                computeSerializedSize += CodedOutputByteBufferNano.computeBytesSize(18, this.salt);
            }
            if (this.mode != 0) {
                computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(19, this.mode);
            }
            // Sums the value varints and then adds tag bytes per element, since ids are written
            // unpacked.
            if (this.ids != null && this.ids.length > 0) {
                int idsSize = 0;
                while (i < this.ids.length) {
                    idsSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(this.ids[i]);
                    i++;
                }
                // Field 20's tag, 160, is at least 128 and needs two varint bytes, hence 2 per
                // element; e.g. ids {5, 1000} cost (1 + 2) + 4 = 7 bytes.
                computeSerializedSize = (computeSerializedSize + idsSize) + (this.ids.length * 2);
            }
            if (this.deadline != 0) {
                computeSerializedSize += CodedOutputByteBufferNano.computeInt64Size(21, this.deadline);
            }
            if (this.sequence != 0) {
                computeSerializedSize += CodedOutputByteBufferNano.computeInt64Size(22, this.sequence);
            }
            // Field 23 is counted last; a null extra adds nothing.
            return this.extra != null ? computeSerializedSize + CodedOutputByteBufferNano.computeMessageSize(23, this.extra) : computeSerializedSize;
        }

        /**
         * Scalars, strings and byte arrays are overwritten by the last occurrence, repeated fields
         * are appended, and sub-messages merge into any instance already present; tags are (field
         * << 3) | wire type, e.g. 130 is field 16 length-delimited and 136 is field 17 as a
         * varint.
         */
        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        break;
                    case 8:
                        this.startTime = input.readInt64();
                        continue;
                    case 18:
                        this.title = input.readString();
                        continue;
                    case 26: {
                        // Counts the run of consecutive tag-26 entries ahead so the array grows
                        // once.
                        int countRepeated = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int index = this.entries == null ? 0 : this.entries.length;
                        KeyValue[] merged = new KeyValue[(countRepeated + index)];
                        if (index != 0) {
                            System.arraycopy(this.entries, 0, merged, 0, index);
                        }
                        while (index < merged.length - 1) {
                            // Each entry gets a fresh KeyValue that readMessage fills from its
                            // length-delimited bytes.
                            merged[index] = new KeyValue();
                            input.readMessage(merged[index]);
                            // Consumes the tag 26 known to start the next entry in the run.
                            input.readTag();
                            index++;
                        }
                        // The last entry is read without consuming a following tag, so the outer
                        // loop reads it.
                        merged[index] = new KeyValue();
                        input.readMessage(merged[index]);
                        this.entries = merged;
                        continue;
                    }
                    case 50:
                        this.keyBytes = input.readBytes();
                        continue;
                    case 58:
                        // Repeated occurrences of field 7 merge into one Manifest, so its lists
                        // accumulate rather than being replaced.
                        if (this.bundle == null) {
                            this.bundle = new Manifest();
                        }
                        input.readMessage(this.bundle);
                        continue;
                    case 66:
                        this.valueBytes = input.readBytes();
                        continue;
                    case 74:
                        // Same create-once-then-merge rule as bundle, for the ClientInfo in field
                        // 9.
                        if (this.header == null) {
                            this.header = new ClientInfo();
                        }
                        input.readMessage(this.header);
                        continue;
                    case 80:
                        this.flagged = input.readBool();
                        continue;
                    case 88:
                        this.count = input.readInt32();
                        continue;
                    case 96:
                        this.limit = input.readInt32();
                        continue;
                    case 106:
                        this.digest = input.readBytes();
                        continue;
                    case 114:
                        this.endpoint = input.readString();
                        continue;
                    // Tag 120 is field 15 as a varint; the raw value is read as int64 and
                    // zigzag-decoded.
                    case 120: {
                        // e.g. raw 3 gives -(1) ^ 1 = -2 and raw 2000 gives 0 ^ 1000 = 1000,
                        // undoing the encoding writeTo applies.
                        long raw = input.readInt64();
                        // zigzag decoding
                        this.timeoutMillis = -(raw & 1) ^ (raw >>> 1);
                        continue;
                    }
                    case 130:
                        if (this.blob == null) {
                            this.blob = new BlobRecord();
                        }
                        input.readMessage(this.blob);
                        continue;
                    case 136:
                        this.endTime = input.readInt64();
                        continue;
                    case 146:
                        this.salt = input.readBytes();
                        continue;
                    // Tag 152 is field 19; values other than 0, 1 and 2 are consumed and dropped,
                    // leaving mode unchanged.
                    case 152: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                                this.mode = value;
                                continue;
                            default:
                                continue;
                        }
                    }
                    // Tag 160 is field 20 unpacked, one varint per tag, gathered from the run into
                    // one array appended after existing ids.
                    case 160: {
                        int countRepeated = WireFormatNano.getRepeatedFieldArrayLength(input, 160);
                        int index = this.ids == null ? 0 : this.ids.length;
                        int[] merged = new int[(countRepeated + index)];
                        if (index != 0) {
                            System.arraycopy(this.ids, 0, merged, 0, index);
                        }
                        while (index < merged.length - 1) {
                            merged[index] = input.readInt32();
                            input.readTag();
                            index++;
                        }
                        merged[index] = input.readInt32();
                        this.ids = merged;
                        continue;
                    }
                    // Tag 162 is field 20 in packed form, a byte length then untagged values; both
                    // forms append to ids.
                    case 162: {
                        // packed form: count the values first, then rewind and read them
                        int oldLimit = input.pushLimit(input.readInt32());
                        // Start of the packed values, returned to after the counting pass.
                        int position = input.getPosition();
                        int packedCount = 0;
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt32();
                            packedCount++;
                        }
                        input.rewindToPosition(position);
                        int index = this.ids == null ? 0 : this.ids.length;
                        // e.g. 2 existing ids and a packed block of 3 values give an array of 5,
                        // with slots 2 to 4 filled below.
                        int[] merged = new int[(packedCount + index)];
                        if (index != 0) {
                            System.arraycopy(this.ids, 0, merged, 0, index);
                        }
                        while (index < merged.length) {
                            merged[index] = input.readInt32();
                            index++;
                        }
                        this.ids = merged;
                        // Restores the enclosing limit so parsing resumes after the packed block.
                        input.popLimit(oldLimit);
                        continue;
                    }
                    case 168:
                        this.deadline = input.readInt64();
                        continue;
                    case 176:
                        this.sequence = input.readInt64();
                        continue;
                    // Tag 186 is field 23, a nested Result created on first sight and merged into
                    // afterwards.
                    case 186:
                        if (this.extra == null) {
                            this.extra = new Result();
                        }
                        input.readMessage(this.extra);
                        continue;
                    // Tags for fields 4, 5 and any other unlisted number are kept here; false from
                    // storeUnknownField ends parsing.
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        /**
         * Emits fields in ascending number order; writeMessage writes each nested message's cached
         * size as its length prefix, and that size comes from the computeSerializedSize pass, so
         * getSerializedSize must run before writeTo, as MessageNano.toByteArray does.
         */
        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            int i = 0;
            if (this.startTime != 0) {
                output.writeInt64(1, this.startTime);
            }
            if (!this.title.equals("")) {
                output.writeString(2, this.title);
            }
            if (this.entries != null && this.entries.length > 0) {
                for (int index = 0; index < this.entries.length; index++) {
                    KeyValue keyValue = this.entries[index];
                    if (keyValue != null) {
                        output.writeMessage(3, keyValue);
                    }
                }
            }
            if (!Arrays.equals(this.keyBytes, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(6, this.keyBytes);
            }
            if (this.bundle != null) {
                output.writeMessage(7, this.bundle);
            }
            if (!Arrays.equals(this.valueBytes, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(8, this.valueBytes);
            }
            if (this.header != null) {
                output.writeMessage(9, this.header);
            }
            if (this.flagged) {
                output.writeBool(10, this.flagged);
            }
            if (this.count != 0) {
                output.writeInt32(11, this.count);
            }
            if (this.limit != 0) {
                output.writeInt32(12, this.limit);
            }
            if (!Arrays.equals(this.digest, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(13, this.digest);
            }
            if (!this.endpoint.equals("")) {
                output.writeString(14, this.endpoint);
            }
            // Only a non-default timeout is written, so a parsed message without field 15 keeps
            // the constructor's 180000.
            if (this.timeoutMillis != 180000) {
                // Wire type 0 passed to writeTag marks a varint, producing tag 120, which
                // mergeFrom matches.
                long timeout = this.timeoutMillis;
                // varint tag followed by the zigzag-encoded value
                output.writeTag(15, 0);
                // encodeZigZag64 maps n to (n << 1) ^ (n >> 63), so small negatives stay short: -1
                // becomes 1 instead of a 10-byte varint.
                output.writeRawVarint64(CodedOutputByteBufferNano.encodeZigZag64(timeout));
            }
            if (this.blob != null) {
                output.writeMessage(16, this.blob);
            }
            if (this.endTime != 0) {
                output.writeInt64(17, this.endTime);
            }
            if (!Arrays.equals(this.salt, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(18, this.salt);
            }
            if (this.mode != 0) {
                output.writeInt32(19, this.mode);
            }
            // Written unpacked with tag 160 per element, as the two tag bytes per id in
            // computeSerializedSize assume.
            if (this.ids != null && this.ids.length > 0) {
                while (i < this.ids.length) {
                    output.writeInt32(20, this.ids[i]);
                    i++;
                }
            }
            if (this.deadline != 0) {
                output.writeInt64(21, this.deadline);
            }
            if (this.sequence != 0) {
                output.writeInt64(22, this.sequence);
            }
            if (this.extra != null) {
                output.writeMessage(23, this.extra);
            }
            // Unknown fields, including any fields 4 and 5 kept while parsing, are emitted last.
            super.writeTo(output);
        }

        /**
         * Checks fields in the same order hashCode folds them: byte arrays by content, repeated
         * fields through InternalNano, nested messages through their own equals, each null-safe.
         */
        @Override
        public final boolean equals(Object obj) {
            boolean result = true;
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof SyncConfig)) {
                return false;
            }
            SyncConfig syncConfig = (SyncConfig) obj;
            if (this.startTime != syncConfig.startTime) {
                return false;
            }
            if (this.endTime != syncConfig.endTime) {
                return false;
            }
            if (this.deadline != syncConfig.deadline) {
                return false;
            }
            if (this.title == null) {
                if (syncConfig.title != null) {
                    return false;
                }
            } else if (!this.title.equals(syncConfig.title)) {
                return false;
            }
            if (this.count != syncConfig.count) {
                return false;
            }
            if (this.limit != syncConfig.limit) {
                return false;
            }
            if (this.flagged != syncConfig.flagged) {
                return false;
            }
            if (!InternalNano.equals(this.entries, syncConfig.entries)) {
                return false;
            }
            if (this.header == null) {
                if (syncConfig.header != null) {
                    return false;
                }
            } else if (!this.header.equals(syncConfig.header)) {
                return false;
            }
            if (!Arrays.equals(this.keyBytes, syncConfig.keyBytes)) {
                return false;
            }
            if (!Arrays.equals(this.valueBytes, syncConfig.valueBytes)) {
                return false;
            }
            if (!Arrays.equals(this.digest, syncConfig.digest)) {
                return false;
            }
            if (this.bundle == null) {
                if (syncConfig.bundle != null) {
                    return false;
                }
            } else if (!this.bundle.equals(syncConfig.bundle)) {
                return false;
            }
            if (this.endpoint == null) {
                if (syncConfig.endpoint != null) {
                    return false;
                }
            } else if (!this.endpoint.equals(syncConfig.endpoint)) {
                return false;
            }
            if (this.timeoutMillis != syncConfig.timeoutMillis) {
                return false;
            }
            if (this.blob == null) {
                if (syncConfig.blob != null) {
                    return false;
                }
            } else if (!this.blob.equals(syncConfig.blob)) {
                return false;
            }
            if (!Arrays.equals(this.salt, syncConfig.salt)) {
                return false;
            }
            if (this.mode != syncConfig.mode) {
                return false;
            }
            if (!InternalNano.equals(this.ids, syncConfig.ids)) {
                return false;
            }
            if (this.sequence != syncConfig.sequence) {
                return false;
            }
            if (this.extra == null) {
                if (syncConfig.extra != null) {
                    return false;
                }
            } else if (!this.extra.equals(syncConfig.extra)) {
                return false;
            }
            if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
                if (syncConfig.unknownFieldData != null && !syncConfig.unknownFieldData.isEmpty()) {
                    result = false;
                }
            } else if (!this.unknownFieldData.equals(syncConfig.unknownFieldData)) {
                return false;
            }
            return result;
        }

        /**
         * Folds all 21 fields, in the order equals checks them, with multiplier 31 across several
         * statements; longs are reduced as Long.hashCode does, by xoring the high and low 32-bit
         * halves.
         */
        @Override
        public final int hashCode() {
            int unknownHash = 0;
            // Starts as the hash for true and becomes 1237 when flagged is false, matching
            // Boolean.hashCode.
            int flaggedHash = 1231;
            // e.g. startTime 1L << 32 reduces to (int)((1L << 32) ^ 1) = 1.
            int hashCode = (((((((((((getClass().getName().hashCode() + 527) * 31) + ((int) (this.startTime ^ (this.startTime >>> 32)))) * 31) + ((int) (this.endTime ^ (this.endTime >>> 32)))) * 31) + ((int) (this.deadline ^ (this.deadline >>> 32)))) * 31) + (this.title == null ? 0 : this.title.hashCode())) * 31) + this.count) * 31;
            int limitValue = this.limit;
            if (!this.flagged) {
                flaggedHash = 1237;
            }
            // Each statement ends by multiplying by 31, so the next field is added onto an
            // already-scaled value and the chain acts as one long expression.
            hashCode = (((((((((hashCode + limitValue) * 31) + flaggedHash) * 31) + InternalNano.hashCode(this.entries)) * 31) + (this.header == null ? 0 : this.header.hashCode())) * 31) + Arrays.hashCode(this.keyBytes)) * 31;
            hashCode = (((((((((hashCode + Arrays.hashCode(this.valueBytes)) * 31) + Arrays.hashCode(this.digest)) * 31) + (this.bundle == null ? 0 : this.bundle.hashCode())) * 31) + (this.endpoint == null ? 0 : this.endpoint.hashCode())) * 31) + ((int) (this.timeoutMillis ^ (this.timeoutMillis >>> 32)))) * 31;
            hashCode = (((((((((hashCode + (this.blob == null ? 0 : this.blob.hashCode())) * 31) + Arrays.hashCode(this.salt)) * 31) + this.mode) * 31) + InternalNano.hashCode(this.ids)) * 31) + ((int) (this.sequence ^ (this.sequence >>> 32)))) * 31;
            // extra is the last field; the following * 31 leaves room for the unknown-field hash.
            hashCode += this.extra == null ? 0 : this.extra.hashCode();
            hashCode *= 31;
            // Unknown data adds 0 when null or empty, consistent with equals.
            if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
                unknownHash = this.unknownFieldData.hashCode();
            }
            return hashCode + unknownHash;
        }
    }
}
