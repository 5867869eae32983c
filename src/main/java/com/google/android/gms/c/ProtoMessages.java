package com.google.android.gms.c;

import java.io.IOException;
import java.util.Arrays;

public interface ProtoMessages {
    final class BlobRecord extends e<BlobRecord> {
        public byte[] payload;
        public byte[][] chunks;
        public boolean enabled;

        @Override
        protected final int a() {
            int nonNullCount = 0;
            int computeSerializedSize = super.a();
            // Payload is compared by content with the default, and it is counted only when it
            // differs. A content-equal array is omitted just as the default reference is.
            if (!Arrays.equals(this.payload, n.h)) {
                computeSerializedSize += d.b(1, this.payload);
            }
            if (this.chunks == null || this.chunks.length <= 0) {
                // Field 3 is a boolean, so it costs one tag byte plus one value byte, and only
                // when true. False is the default and is never written.
                return this.enabled ? computeSerializedSize + (d.b(3) + 1) : computeSerializedSize;
            } else {
                int index;
                int dataSize = 0;
                for (index = 0; index < this.chunks.length; index++) {
                    byte[] chunk = this.chunks[index];
                    if (chunk != null) {
                        nonNullCount++;
                        dataSize += d.b(chunk);
                    }
                }
                // Each non-null chunk is written with its own field-2 tag, and tag value 18 fits
                // in a single varint byte, hence one extra byte per chunk. Null entries are
                // skipped here and in the write, so both stay in agreement. For example, two
                // 3-byte chunks plus a null give 2 * (1 + 3) + 2 = 10, counting a 1-byte length
                // each.
                computeSerializedSize = (computeSerializedSize + dataSize) + (nonNullCount * 1);
                return this.enabled ? computeSerializedSize + (d.b(3) + 1) : computeSerializedSize;
            }
        }

        public BlobRecord() {
            this.payload = n.h;
            this.chunks = n.g;
            this.enabled = false;
            this.a = null;
            this.b = -1;
        }

        @Override
        public final void a(d output) throws IOException {
            // The write order and the skip conditions must mirror the size method exactly, since
            // the total size is computed separately from these writes.
            if (!Arrays.equals(this.payload, n.h)) {
                output.a(1, this.payload);
            }
            if (this.chunks != null && this.chunks.length > 0) {
                for (int index = 0; index < this.chunks.length; index++) {
                    byte[] chunk = this.chunks[index];
                    if (chunk != null) {
                        output.a(2, chunk);
                    }
                }
            }
            if (this.enabled) {
                output.a(3, this.enabled);
            }
            // Unknown fields kept from parsing are written last, after all known fields.
            super.a(output);
        }

        @Override
        public final com.google.android.gms.c.k a(c_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    // A zero tag ends the message, and this method returns the instance filled so
                    // far.
                    case 0:
                        break;
                    case 10:
                        this.payload = input.d();
                        continue;
                    case 18: {
                        // Repeated values are appended after any entries already held, so merging
                        // two encodings concatenates the lists. The loop reads count - 1 values
                        // and steps past the repeated tag after each one. The last value is read
                        // without that step, so the outer loop's tag read sees whatever follows.
                        int count = n.b(input, 18);
                        int index = this.chunks == null ? 0 : this.chunks.length;
                        byte[][] merged = new byte[(count + index)][];
                        if (index != 0) {
                            System.arraycopy(this.chunks, 0, merged, 0, index);
                        }
                        // The merged length is at least 1, because this case is only reached after
                        // one field-2 tag was read, so the last slot below always exists.
                        while (index < merged.length - 1) {
                            merged[index] = input.d();
                            input.a();
                            index++;
                        }
                        merged[index] = input.d();
                        this.chunks = merged;
                        continue;
                    }
                    case 24:
                        this.enabled = input.b();
                        continue;
                    // Unknown tags are handed to the superclass. A false result ends parsing the
                    // same way a zero tag does.
                    default:
                        if (!super.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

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
            if (!Arrays.equals(this.payload, blobRecord.payload)) {
                return false;
            }
            if (!i.a(this.chunks, blobRecord.chunks)) {
                return false;
            }
            if (this.enabled != blobRecord.enabled) {
                return false;
            }
            // An unknown-field holder that is null or reports c() as true is treated as having no
            // unknown fields, so the two cases compare equal. Otherwise the holders must be equal.
            if (this.a == null || this.a.c()) {
                if (blobRecord.a != null && !blobRecord.a.c()) {
                    result = false;
                }
            } else if (!this.a.equals(blobRecord.a)) {
                return false;
            }
            return result;
        }

        @Override
        public final int hashCode() {
            int unknownHash = 0;
            // The values 1231 and 1237 are the ones Boolean.hashCode uses for true and false. The
            // class name seeds the hash, so different message types with equal fields hash
            // differently.
            int hashCode = (((((((getClass().getName().hashCode() + 527) * 31) + Arrays.hashCode(this.payload)) * 31) + i.a(this.chunks)) * 31) + (this.enabled ? 1231 : 1237)) * 31;
            // The hash includes unknown fields only under the same condition equals uses for them,
            // keeping equal objects at equal hashes.
            if (!(this.a == null || this.a.c())) {
                unknownHash = this.a.hashCode();
            }
            return hashCode + unknownHash;
        }
    }

    final class ClientInfo extends e<ClientInfo> {
        public int kind;
        public String label;
        public String detail;

        public ClientInfo() {
            this.kind = 0;
            this.label = "";
            this.detail = "";
            this.a = null;
            this.b = -1;
        }

        @Override
        public final com.google.android.gms.c.k a(c_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    case 8: {
                        int value = input.e();
                        // Only kinds 0 through 26 are accepted. Any other value is dropped and the
                        // field keeps its prior value, which is 0 for a fresh instance.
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
                    case 18:
                        this.label = input.c();
                        continue;
                    case 26:
                        this.detail = input.c();
                        continue;
                    default:
                        if (!super.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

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
            if (this.a == null || this.a.c()) {
                if (clientInfo.a != null && !clientInfo.a.c()) {
                    result = false;
                }
            } else if (!this.a.equals(clientInfo.a)) {
                return false;
            }
            return result;
        }

        @Override
        public final int hashCode() {
            int unknownHash = 0;
            int hashCode = (((((((getClass().getName().hashCode() + 527) * 31) + this.kind) * 31) + (this.label == null ? 0 : this.label.hashCode())) * 31) + (this.detail == null ? 0 : this.detail.hashCode())) * 31;
            if (!(this.a == null || this.a.c())) {
                unknownHash = this.a.hashCode();
            }
            return hashCode + unknownHash;
        }

        @Override
        protected final int a() {
            // The fields are written only when they differ from their defaults: zero for kind and
            // the empty string for the text fields. A null label or detail would throw here,
            // because equals is called on the field itself.
            int computeSerializedSize = super.a();
            if (this.kind != 0) {
                computeSerializedSize += d.b(1, this.kind);
            }
            if (!this.label.equals("")) {
                computeSerializedSize += d.b(2, this.label);
            }
            return !this.detail.equals("") ? computeSerializedSize + d.b(3, this.detail) : computeSerializedSize;
        }

        @Override
        public final void a(d output) throws IOException {
            if (this.kind != 0) {
                output.a(1, this.kind);
            }
            // Uses the same default checks as the size method above, so the computed size matches
            // the bytes written.
            if (!this.label.equals("")) {
                output.a(2, this.label);
            }
            if (!this.detail.equals("")) {
                output.a(3, this.detail);
            }
            super.a(output);
        }
    }

    final class KeyValue extends e<KeyValue> {
        private static volatile KeyValue[] cachedEmpty;
        public String key;
        public String value;

        public KeyValue() {
            this.key = "";
            this.value = "";
            this.a = null;
            this.b = -1;
        }

        @Override
        public final com.google.android.gms.c.k a(c_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    case 10:
                        this.key = input.c();
                        continue;
                    case 18:
                        this.value = input.c();
                        continue;
                    default:
                        if (!super.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        public static KeyValue[] emptyArray() {
            // Double-checked lazy creation of one shared zero-length array. The field is volatile
            // so other threads see the finished array once it is set. Since it has no elements,
            // sharing it between instances is harmless.
            if (cachedEmpty == null) {
                synchronized (i.c) {
                    if (cachedEmpty == null) {
                        cachedEmpty = new KeyValue[0];
                    }
                }
            }
            return cachedEmpty;
        }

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
            if (this.a == null || this.a.c()) {
                if (keyValue.a != null && !keyValue.a.c()) {
                    result = false;
                }
            } else if (!this.a.equals(keyValue.a)) {
                return false;
            }
            return result;
        }

        @Override
        public final int hashCode() {
            int unknownHash = 0;
            int hashCode = (((((getClass().getName().hashCode() + 527) * 31) + (this.key == null ? 0 : this.key.hashCode())) * 31) + (this.value == null ? 0 : this.value.hashCode())) * 31;
            if (!(this.a == null || this.a.c())) {
                unknownHash = this.a.hashCode();
            }
            return hashCode + unknownHash;
        }

        @Override
        protected final int a() {
            int computeSerializedSize = super.a();
            // Empty key or value strings are omitted, so parsing the output restores them only
            // through the constructor defaults.
            if (!this.key.equals("")) {
                computeSerializedSize += d.b(1, this.key);
            }
            return !this.value.equals("") ? computeSerializedSize + d.b(2, this.value) : computeSerializedSize;
        }

        @Override
        public final void a(d output) throws IOException {
            if (!this.key.equals("")) {
                output.a(1, this.key);
            }
            if (!this.value.equals("")) {
                output.a(2, this.value);
            }
            super.a(output);
        }
    }

    final class Manifest extends e<Manifest> {
        public String[] names;
        public String[] tags;
        public int[] codes;
        public long[] counts;

        public Manifest() {
            this.names = n.f;
            this.tags = n.f;
            this.codes = n.a;
            this.counts = n.b;
            this.a = null;
            this.b = -1;
        }

        @Override
        protected final int a() {
            int i = 0;
            int computeSerializedSize = super.a();
            if (this.names != null && this.names.length > 0) {
                // Field 1 and field 2 strings each carry a one-byte tag (10 and 18), so one byte
                // is added per non-null element.
                int dataSize = 0;
                int nonNullCount = 0;
                for (int index = 0; index < this.names.length; index++) {
                    String name = this.names[index];
                    if (name != null) {
                        nonNullCount++;
                        dataSize += d.a(name);
                    }
                }
                computeSerializedSize = (computeSerializedSize + dataSize) + (nonNullCount * 1);
            }
            if (this.tags != null && this.tags.length > 0) {
                int dataSize = 0;
                int nonNullCount = 0;
                for (int index = 0; index < this.tags.length; index++) {
                    String tag = this.tags[index];
                    if (tag != null) {
                        nonNullCount++;
                        dataSize += d.a(tag);
                    }
                }
                computeSerializedSize = (computeSerializedSize + dataSize) + (nonNullCount * 1);
            }
            if (this.codes != null && this.codes.length > 0) {
                int dataSize = 0;
                for (int index = 0; index < this.codes.length; index++) {
                    dataSize += d.a(this.codes[index]);
                }
                // Codes are written unpacked with tag 24, one byte per element. Every element
                // counts because an int array has no nulls.
                computeSerializedSize = (computeSerializedSize + dataSize) + (this.codes.length * 1);
            }
            if (this.counts != null && this.counts.length > 0) {
                int dataSize = 0;
                while (i < this.counts.length) {
                    dataSize += d.b(this.counts[i]);
                    i++;
                }
                // Counts use tag 32, also a single byte, once per element.
                computeSerializedSize = (computeSerializedSize + dataSize) + (this.counts.length * 1);
            }
            return computeSerializedSize;
        }

        @Override
        public final com.google.android.gms.c.k a(c_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    case 10: {
                        int count = n.b(input, 10);
                        int index = this.names == null ? 0 : this.names.length;
                        String[] merged = new String[(count + index)];
                        if (index != 0) {
                            System.arraycopy(this.names, 0, merged, 0, index);
                        }
                        while (index < merged.length - 1) {
                            merged[index] = input.c();
                            input.a();
                            index++;
                        }
                        merged[index] = input.c();
                        this.names = merged;
                        continue;
                    }
                    case 18: {
                        int count = n.b(input, 18);
                        int index = this.tags == null ? 0 : this.tags.length;
                        String[] merged = new String[(count + index)];
                        if (index != 0) {
                            System.arraycopy(this.tags, 0, merged, 0, index);
                        }
                        while (index < merged.length - 1) {
                            merged[index] = input.c();
                            input.a();
                            index++;
                        }
                        merged[index] = input.c();
                        this.tags = merged;
                        continue;
                    }
                    case 24: {
                        int count = n.b(input, 24);
                        int index = this.codes == null ? 0 : this.codes.length;
                        int[] merged = new int[(count + index)];
                        if (index != 0) {
                            System.arraycopy(this.codes, 0, merged, 0, index);
                        }
                        while (index < merged.length - 1) {
                            merged[index] = input.e();
                            input.a();
                            index++;
                        }
                        merged[index] = input.e();
                        this.codes = merged;
                        continue;
                    }
                    case 26: {
                        // packed form: count the values first, then rewind and read them
                        int oldLimit = input.b(input.e());
                        int position = input.j();
                        int count = 0;
                        while (input.i() > 0) {
                            input.e();
                            count++;
                        }
                        input.d(position);
                        int index = this.codes == null ? 0 : this.codes.length;
                        int[] merged = new int[(count + index)];
                        if (index != 0) {
                            System.arraycopy(this.codes, 0, merged, 0, index);
                        }
                        // Unlike the unpacked case, no tags sit between packed values, so every
                        // slot is read directly until the array is full.
                        while (index < merged.length) {
                            merged[index] = input.e();
                            index++;
                        }
                        this.codes = merged;
                        input.c(oldLimit);
                        continue;
                    }
                    case 32: {
                        int count = n.b(input, 32);
                        int index = this.counts == null ? 0 : this.counts.length;
                        long[] merged = new long[(count + index)];
                        if (index != 0) {
                            System.arraycopy(this.counts, 0, merged, 0, index);
                        }
                        while (index < merged.length - 1) {
                            merged[index] = input.f();
                            input.a();
                            index++;
                        }
                        merged[index] = input.f();
                        this.counts = merged;
                        continue;
                    }
                    case 34: {
                        // packed form: count the values first, then rewind and read them
                        int oldLimit = input.b(input.e());
                        int position = input.j();
                        int count = 0;
                        while (input.i() > 0) {
                            input.f();
                            count++;
                        }
                        input.d(position);
                        int index = this.counts == null ? 0 : this.counts.length;
                        long[] merged = new long[(count + index)];
                        if (index != 0) {
                            System.arraycopy(this.counts, 0, merged, 0, index);
                        }
                        while (index < merged.length) {
                            merged[index] = input.f();
                            index++;
                        }
                        this.counts = merged;
                        input.c(oldLimit);
                        continue;
                    }
                    default:
                        if (!super.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public final void a(d output) throws IOException {
            int i = 0;
            if (this.names != null && this.names.length > 0) {
                for (int index = 0; index < this.names.length; index++) {
                    String name = this.names[index];
                    if (name != null) {
                        output.a(1, name);
                    }
                }
            }
            if (this.tags != null && this.tags.length > 0) {
                for (int index = 0; index < this.tags.length; index++) {
                    String tag = this.tags[index];
                    if (tag != null) {
                        output.a(2, tag);
                    }
                }
            }
            if (this.codes != null && this.codes.length > 0) {
                // Codes are written unpacked even if they were read packed, and the size method
                // assumes this form.
                for (int code : this.codes) {
                    output.a(3, code);
                }
            }
            if (this.counts != null && this.counts.length > 0) {
                while (i < this.counts.length) {
                    // The 64-bit write is used for field 4, matching the 64-bit size and read used
                    // for counts.
                    output.b(4, this.counts[i]);
                    i++;
                }
            }
            super.a(output);
        }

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
            if (!i.a(this.names, manifest.names)) {
                return false;
            }
            if (!i.a(this.tags, manifest.tags)) {
                return false;
            }
            if (!i.a(this.codes, manifest.codes)) {
                return false;
            }
            if (!i.a(this.counts, manifest.counts)) {
                return false;
            }
            if (this.a == null || this.a.c()) {
                if (manifest.a != null && !manifest.a.c()) {
                    result = false;
                }
            } else if (!this.a.equals(manifest.a)) {
                return false;
            }
            return result;
        }

        @Override
        public final int hashCode() {
            int unknownHash = 0;
            int hashCode = (((((((((getClass().getName().hashCode() + 527) * 31) + i.a(this.names)) * 31) + i.a(this.tags)) * 31) + i.a(this.codes)) * 31) + i.a(this.counts)) * 31;
            if (!(this.a == null || this.a.c())) {
                unknownHash = this.a.hashCode();
            }
            return hashCode + unknownHash;
        }
    }

    final class Result extends e<Result> {
        public int status;

        public Result() {
            // The default is -1 rather than 0. This must match the checks in the size and write
            // methods, or the default would appear on the wire.
            this.status = -1;
            this.a = null;
            this.b = -1;
        }

        @Override
        public final com.google.android.gms.c.k a(c_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    case 8: {
                        int value = input.e();
                        // Only -1 through 17 are accepted, and others are dropped without error.
                        // Note that -1 is the default here, not 0, and it is the value the size
                        // and write methods skip.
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
                        if (!super.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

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
            if (this.a == null || this.a.c()) {
                if (other.a != null && !other.a.c()) {
                    result = false;
                }
            } else if (!this.a.equals(other.a)) {
                return false;
            }
            return result;
        }

        @Override
        public final int hashCode() {
            int unknownHash = 0;
            int hashCode = (((getClass().getName().hashCode() + 527) * 31) + this.status) * 31;
            if (!(this.a == null || this.a.c())) {
                unknownHash = this.a.hashCode();
            }
            return hashCode + unknownHash;
        }

        @Override
        protected final int a() {
            int computeSerializedSize = super.a();
            // A status of -1 is the default and is omitted, so 0 is still written. A round trip of
            // a Result keeps -1 only by absence of field 1.
            return this.status != -1 ? computeSerializedSize + d.b(1, this.status) : computeSerializedSize;
        }

        @Override
        public final void a(d output) throws IOException {
            if (this.status != -1) {
                output.a(1, this.status);
            }
            super.a(output);
        }
    }

    final class SyncConfig extends e<SyncConfig> {
        public long startTime;
        public long endTime;
        public long deadline;
        public String title;
        public int count;
        public int limit;
        public boolean flagged;
        public KeyValue[] entries;
        public ClientInfo header;
        public byte[] keyBytes;
        public byte[] valueBytes;
        public byte[] digest;
        public Manifest bundle;
        public String endpoint;
        public long timeoutMillis;
        public BlobRecord blob;
        public byte[] salt;
        public int mode;
        public int[] ids;
        public long sequence;
        public Result extra;

        public SyncConfig() {
            this.startTime = 0;
            this.endTime = 0;
            this.deadline = 0;
            this.title = "";
            this.count = 0;
            this.limit = 0;
            this.flagged = false;
            // Starts with the shared empty array. Parsing replaces it with a new array, so the
            // shared one is never written into.
            this.entries = KeyValue.emptyArray();
            this.header = null;
            this.keyBytes = n.h;
            this.valueBytes = n.h;
            this.digest = n.h;
            this.bundle = null;
            this.endpoint = "";
            // The non-zero default of 180000 must match the comparisons in the size and write
            // methods. Changing one without the others would write or drop the default.
            this.timeoutMillis = 180000;
            this.blob = null;
            this.salt = n.h;
            this.mode = 0;
            this.ids = n.a;
            this.sequence = 0;
            this.extra = null;
            this.a = null;
            this.b = -1;
        }

        @Override
        protected final int a() {
            int i = 0;
            int computeSerializedSize = super.a();
            if (this.startTime != 0) {
                // Fields are counted in ascending field-number order, and the write method follows
                // the same order. Fields 4 and 5 do not appear in this message.
                computeSerializedSize += d.c(1, this.startTime);
            }
            if (!this.title.equals("")) {
                computeSerializedSize += d.b(2, this.title);
            }
            if (this.entries != null && this.entries.length > 0) {
                for (int index = 0; index < this.entries.length; index++) {
                    KeyValue keyValue = this.entries[index];
                    if (keyValue != null) {
                        computeSerializedSize += d.b(3, keyValue);
                    }
                }
            }
            if (!Arrays.equals(this.keyBytes, n.h)) {
                computeSerializedSize += d.b(6, this.keyBytes);
            }
            if (this.bundle != null) {
                computeSerializedSize += d.b(7, this.bundle);
            }
            if (!Arrays.equals(this.valueBytes, n.h)) {
                computeSerializedSize += d.b(8, this.valueBytes);
            }
            if (this.header != null) {
                computeSerializedSize += d.b(9, this.header);
            }
            if (this.flagged) {
                // Boolean field 10 costs one tag byte plus one value byte, and only when true.
                computeSerializedSize += d.b(10) + 1;
            }
            if (this.count != 0) {
                computeSerializedSize += d.b(11, this.count);
            }
            if (this.limit != 0) {
                computeSerializedSize += d.b(12, this.limit);
            }
            if (!Arrays.equals(this.digest, n.h)) {
                computeSerializedSize += d.b(13, this.digest);
            }
            if (!this.endpoint.equals("")) {
                computeSerializedSize += d.b(14, this.endpoint);
            }
            if (this.timeoutMillis != 180000) {
                // Field 15 is written in zigzag form, so this size must come from the zigzag
                // value, not the raw long. For example, -1 zigzags to 1 and takes one byte. Sizing
                // the raw -1 as a varint would count ten bytes. Only non-default values are
                // counted; 180000 (three minutes in milliseconds) is left off the wire.
                long timeout = this.timeoutMillis;
                // zigzag-encoded varint after the tag
                computeSerializedSize += d.b(d.c(timeout)) + d.b(15);
            }
            if (this.blob != null) {
                computeSerializedSize += d.b(16, this.blob);
            }
            if (this.endTime != 0) {
                computeSerializedSize += d.c(17, this.endTime);
            }
            if (!Arrays.equals(this.salt, n.h)) {
                computeSerializedSize += d.b(18, this.salt);
            }
            if (this.mode != 0) {
                computeSerializedSize += d.b(19, this.mode);
            }
            if (this.ids != null && this.ids.length > 0) {
                int idsSize = 0;
                while (i < this.ids.length) {
                    idsSize += d.a(this.ids[i]);
                    i++;
                }
                // Field 20 is repeated and unpacked, and its tag value 160 (field 20, wire type 0)
                // needs two varint bytes, so each element adds 2. For example, ids {1, 300} cost 1
                // + 2 bytes of values plus 2 * 2 tag bytes, for 7 in all. This must stay in step
                // with the per-element writes of field 20 below.
                computeSerializedSize = (computeSerializedSize + idsSize) + (this.ids.length * 2);
            }
            if (this.deadline != 0) {
                computeSerializedSize += d.c(21, this.deadline);
            }
            if (this.sequence != 0) {
                computeSerializedSize += d.c(22, this.sequence);
            }
            return this.extra != null ? computeSerializedSize + d.b(23, this.extra) : computeSerializedSize;
        }

        @Override
        public final com.google.android.gms.c.k a(c_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    case 8:
                        this.startTime = input.f();
                        continue;
                    case 18:
                        this.title = input.c();
                        continue;
                    case 26: {
                        // Each entry is a nested message read into a fresh KeyValue. Existing
                        // entries are kept and new ones are appended after them.
                        int countRepeated = n.b(input, 26);
                        int index = this.entries == null ? 0 : this.entries.length;
                        KeyValue[] merged = new KeyValue[(countRepeated + index)];
                        if (index != 0) {
                            System.arraycopy(this.entries, 0, merged, 0, index);
                        }
                        while (index < merged.length - 1) {
                            merged[index] = new KeyValue();
                            input.a(merged[index]);
                            input.a();
                            index++;
                        }
                        merged[index] = new KeyValue();
                        input.a(merged[index]);
                        this.entries = merged;
                        continue;
                    }
                    case 50:
                        this.keyBytes = input.d();
                        continue;
                    case 58:
                        // Repeated occurrences of a nested message field merge into the existing
                        // instance instead of replacing it. That is why the object is only created
                        // when it is still null.
                        if (this.bundle == null) {
                            this.bundle = new Manifest();
                        }
                        input.a(this.bundle);
                        continue;
                    case 66:
                        this.valueBytes = input.d();
                        continue;
                    case 74:
                        if (this.header == null) {
                            this.header = new ClientInfo();
                        }
                        input.a(this.header);
                        continue;
                    case 80:
                        this.flagged = input.b();
                        continue;
                    case 88:
                        this.count = input.e();
                        continue;
                    case 96:
                        this.limit = input.e();
                        continue;
                    case 106:
                        this.digest = input.d();
                        continue;
                    case 114:
                        this.endpoint = input.c();
                        continue;
                    // Tag 120 is field 15 with varint wire type, and the value is zigzag-encoded.
                    case 120: {
                        long raw = input.f();
                        // zigzag decoding
                        this.timeoutMillis = -(raw & 1) ^ (raw >>> 1);
                        continue;
                    }
                    case 130:
                        if (this.blob == null) {
                            this.blob = new BlobRecord();
                        }
                        input.a(this.blob);
                        continue;
                    case 136:
                        this.endTime = input.f();
                        continue;
                    case 146:
                        this.salt = input.d();
                        continue;
                    case 152: {
                        int value = input.e();
                        // Only modes 0, 1 and 2 are kept. Any other value leaves mode unchanged.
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
                    case 160: {
                        // Unpacked repeated field 20. Values merge onto existing ids the same way
                        // the packed case does, so a mix of both forms in one input yields one
                        // combined array.
                        int countRepeated = n.b(input, 160);
                        int index = this.ids == null ? 0 : this.ids.length;
                        int[] merged = new int[(countRepeated + index)];
                        if (index != 0) {
                            System.arraycopy(this.ids, 0, merged, 0, index);
                        }
                        while (index < merged.length - 1) {
                            merged[index] = input.e();
                            input.a();
                            index++;
                        }
                        merged[index] = input.e();
                        this.ids = merged;
                        continue;
                    }
                    case 162: {
                        // packed form: count the values first, then rewind and read them
                        int oldLimit = input.b(input.e());
                        int position = input.j();
                        int packedCount = 0;
                        while (input.i() > 0) {
                            input.e();
                            packedCount++;
                        }
                        input.d(position);
                        int index = this.ids == null ? 0 : this.ids.length;
                        int[] merged = new int[(packedCount + index)];
                        if (index != 0) {
                            System.arraycopy(this.ids, 0, merged, 0, index);
                        }
                        while (index < merged.length) {
                            merged[index] = input.e();
                            index++;
                        }
                        this.ids = merged;
                        input.c(oldLimit);
                        continue;
                    }
                    case 168:
                        this.deadline = input.f();
                        continue;
                    case 176:
                        this.sequence = input.f();
                        continue;
                    case 186:
                        if (this.extra == null) {
                            this.extra = new Result();
                        }
                        input.a(this.extra);
                        continue;
                    default:
                        if (!super.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public final void a(d output) throws IOException {
            int i = 0;
            // The write order and the default checks must stay identical to the size method above,
            // field by field, including the special forms of fields 15 and 20.
            if (this.startTime != 0) {
                output.b(1, this.startTime);
            }
            if (!this.title.equals("")) {
                output.a(2, this.title);
            }
            if (this.entries != null && this.entries.length > 0) {
                for (int index = 0; index < this.entries.length; index++) {
                    KeyValue keyValue = this.entries[index];
                    if (keyValue != null) {
                        output.a(3, keyValue);
                    }
                }
            }
            if (!Arrays.equals(this.keyBytes, n.h)) {
                output.a(6, this.keyBytes);
            }
            if (this.bundle != null) {
                output.a(7, this.bundle);
            }
            if (!Arrays.equals(this.valueBytes, n.h)) {
                output.a(8, this.valueBytes);
            }
            if (this.header != null) {
                output.a(9, this.header);
            }
            if (this.flagged) {
                output.a(10, this.flagged);
            }
            if (this.count != 0) {
                output.a(11, this.count);
            }
            if (this.limit != 0) {
                output.a(12, this.limit);
            }
            if (!Arrays.equals(this.digest, n.h)) {
                output.a(13, this.digest);
            }
            if (!this.endpoint.equals("")) {
                output.a(14, this.endpoint);
            }
            if (this.timeoutMillis != 180000) {
                // The tag and the zigzag value are written as two steps here instead of one field
                // call, so the bytes match the size counted for field 15. The 180000 default is
                // skipped to match the size method and the constructor.
                long timeout = this.timeoutMillis;
                // varint tag followed by the zigzag-encoded value
                output.c(15, 0);
                output.a(d.c(timeout));
            }
            if (this.blob != null) {
                output.a(16, this.blob);
            }
            if (this.endTime != 0) {
                output.b(17, this.endTime);
            }
            if (!Arrays.equals(this.salt, n.h)) {
                output.a(18, this.salt);
            }
            if (this.mode != 0) {
                output.a(19, this.mode);
            }
            if (this.ids != null && this.ids.length > 0) {
                // Each id is written as its own field-20 element, two tag bytes each, matching the
                // unpacked size counted above.
                while (i < this.ids.length) {
                    output.a(20, this.ids[i]);
                    i++;
                }
            }
            if (this.deadline != 0) {
                output.b(21, this.deadline);
            }
            if (this.sequence != 0) {
                output.b(22, this.sequence);
            }
            if (this.extra != null) {
                output.a(23, this.extra);
            }
            super.a(output);
        }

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
            // Every field takes part in equality, including the byte arrays by content and nested
            // messages through their own equals, so two instances parsed from the same bytes
            // compare equal.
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
            if (!i.a(this.entries, syncConfig.entries)) {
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
            if (!i.a(this.ids, syncConfig.ids)) {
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
            // Unknown fields are compared last, under the same rule the hash uses for them.
            if (this.a == null || this.a.c()) {
                if (syncConfig.a != null && !syncConfig.a.c()) {
                    result = false;
                }
            } else if (!this.a.equals(syncConfig.a)) {
                return false;
            }
            return result;
        }

        @Override
        public final int hashCode() {
            int unknownHash = 0;
            int flaggedHash = 1231;
            // Long fields are folded into an int by XORing their high and low halves, the same way
            // Long.hashCode does.
            int hashCode = (((((((((((getClass().getName().hashCode() + 527) * 31) + ((int) (this.startTime ^ (this.startTime >>> 32)))) * 31) + ((int) (this.endTime ^ (this.endTime >>> 32)))) * 31) + ((int) (this.deadline ^ (this.deadline >>> 32)))) * 31) + (this.title == null ? 0 : this.title.hashCode())) * 31) + this.count) * 31;
            int limitValue = this.limit;
            if (!this.flagged) {
                flaggedHash = 1237;
            }
            hashCode = (((((((((hashCode + limitValue) * 31) + flaggedHash) * 31) + i.a(this.entries)) * 31) + (this.header == null ? 0 : this.header.hashCode())) * 31) + Arrays.hashCode(this.keyBytes)) * 31;
            hashCode = (((((((((hashCode + Arrays.hashCode(this.valueBytes)) * 31) + Arrays.hashCode(this.digest)) * 31) + (this.bundle == null ? 0 : this.bundle.hashCode())) * 31) + (this.endpoint == null ? 0 : this.endpoint.hashCode())) * 31) + ((int) (this.timeoutMillis ^ (this.timeoutMillis >>> 32)))) * 31;
            hashCode = (((((((((hashCode + (this.blob == null ? 0 : this.blob.hashCode())) * 31) + Arrays.hashCode(this.salt)) * 31) + this.mode) * 31) + i.a(this.ids)) * 31) + ((int) (this.sequence ^ (this.sequence >>> 32)))) * 31;
            hashCode += this.extra == null ? 0 : this.extra.hashCode();
            hashCode *= 31;
            if (!(this.a == null || this.a.c())) {
                unknownHash = this.a.hashCode();
            }
            return hashCode + unknownHash;
        }
    }
}
