/*
 * Holds an immutable protobuf message with four fields (bytes data as field 1, int32 count as
 * field 2, UTF-8 label as field 3, bool enabled as field 4) and converts it to and from the wire
 * format. Parsing goes through PARSER, which runs the stream constructor. Serialization runs
 * getSerializedSize and writeTo, and both skip any field at its default value, so an all-default
 * message encodes to its unknown fields alone. RecordBuilder collects values and copies them into
 * a new Record in buildPartial, while toBuilder and mergeRecord copy a message back into a
 * builder. Size, hash code and the label's String or ByteString form are cached on the instance
 * the first time they are needed.
 */
package app.proto;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * Message with a bytes payload, a count, a label and an enabled flag.
 */
public final class Record extends GeneratedMessageV3 implements MessageOrBuilder
{
	/**
	 * Shared all-default message; toBuilder and mergeRecord compare against it by identity to skip
	 * copying work.
	 */
	private static final Record DEFAULT_INSTANCE;
	private static final Parser<Record> PARSER;
	/**
	 * -1 means not yet checked and 1 means initialized; isInitialized fills it in on first call.
	 */
	private byte memoizedIsInitialized;
	private ByteString data;
	private int count;
	/**
	 * Holds either a String or a ByteString; getLabel and getLabelBytes replace it with the other
	 * form on first use and keep that form, which is why it is volatile.
	 */
	private volatile Object label;
	private boolean enabled;

	/**
	 * Used by buildPartial, which assigns the four field values right after this returns.
	 */
	private Record(GeneratedMessageV3.Builder<?> builder) {
		super(builder);
		this.memoizedIsInitialized = -1;
	}

	/**
	 * Sets the proto3 defaults: empty bytes and empty label, with count 0 and enabled false coming
	 * from Java defaults.
	 */
	private Record() {
		this.memoizedIsInitialized = -1;
		this.data = ByteString.EMPTY;
		this.label = "";
	}

	/**
	 * Reads tags until tag 0 (end of input). Each tag is field number shifted left by 3 plus wire
	 * type, e.g. 10 = 1<<3|2 for length-delimited data, 16 = 2<<3|0 for varint count, 26 = 3<<3|2
	 * for the label, 32 = 4<<3|0 for the flag.
	 */
	private Record(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		this();
		// Fails with NullPointerException right away when the registry is null.
		extensionRegistry.getClass();
		UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
		boolean done = false;
		try {
			while (!done) {
				final int tag = input.readTag();
				switch (tag) {
					// An unrecognised tag that parseUnknownField stores goes into unknownFields;
					// when it returns false the switch falls through into case 0 and ends the
					// loop.
					default: if (this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) break;
					case 0: done = true; break;
					case 10: this.data = input.readBytes(); break;
					case 16: this.count = input.readInt32(); break;
					// readStringRequireUtf8 throws InvalidProtocolBufferException on malformed
					// UTF-8 instead of substituting characters.
					case 26: this.label = input.readStringRequireUtf8(); break;
					case 32: this.enabled = input.readBool(); break;
				}
			}
		}
		catch (InvalidProtocolBufferException e) {
			// Attaches the partly filled message so RecordBuilder.mergeFrom can still merge the
			// fields read before the error.
			throw e.setUnfinishedMessage(this);
		}
		catch (IOException e) {
			throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
		}
		finally {
			// Runs in finally so that an unfinished message handed out through an exception also
			// has its unknown fields set.
			this.unknownFields = unknownFields.build();
			this.makeExtensionsImmutable();
		}
	}

	public static final Descriptors.Descriptor getDescriptor() {
		return RecordsProto.recordDescriptor;
	}

	public static Record getDefaultInstance() {
		return Record.DEFAULT_INSTANCE;
	}

	public static Parser<Record> parser() {
		return Record.PARSER;
	}

	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof Record)) {
			// Objects of other types fall back to the descriptor-based comparison in the base
			// class.
			return super.equals(o);
		}
		final Record record = (Record) o;
		if (!this.getData().equals(record.getData())) {
			return false;
		}
		if (this.getCount() != record.getCount()) {
			return false;
		}
		if (!this.getLabel().equals(record.getLabel())) {
			return false;
		}
		if (this.getEnabled() != record.getEnabled()) {
			return false;
		}
		// Unknown fields take part in equality, so two records with equal known fields but
		// different unrecognised data are not equal.
		if (!this.unknownFields.equals(record.unknownFields)) {
			return false;
		}
		return true;
	}

	public Parser<Record> getParserForType() {
		return Record.PARSER;
	}

	/**
	 * -1 means not computed; the total is stored in memoizedSize because the message does not
	 * change after construction.
	 */
	public int getSerializedSize() {
		final int size = this.memoizedSize;
		if (size != -1) {
			return size;
		}
		// Example: 3 bytes of data cost 1 tag + 1 length + 3 = 5, count 5 costs 2, enabled true
		// costs 2, giving 9 plus the unknown fields.
		int computeBytesSize = 0;
		if (!this.data.isEmpty()) {
			computeBytesSize = CodedOutputStream.computeBytesSize(1, this.data);
		}
		if (this.count != 0) {
			computeBytesSize += CodedOutputStream.computeInt32Size(2, this.count);
		}
		// Goes through getLabelBytes so the UTF-8 form is cached, and computeStringSize then
		// reuses it.
		if (!this.getLabelBytes().isEmpty()) {
			computeBytesSize += GeneratedMessageV3.computeStringSize(3, this.label);
		}
		if (this.enabled) {
			computeBytesSize += CodedOutputStream.computeBoolSize(4, this.enabled);
		}
		return this.memoizedSize = computeBytesSize + this.unknownFields.getSerializedSize();
	}

	public final UnknownFieldSet getUnknownFields() {
		return this.unknownFields;
	}

	public int hashCode() {
		final int memoizedHashCode = this.memoizedHashCode;
		if (memoizedHashCode != 0) {
			return memoizedHashCode;
		}
		// Each field mixes in as (hash*37 + field number)*53 + value hash. Zero is treated as not
		// computed, so a result that is truly 0 is recomputed on every call.
		int hashCode = 779 + getDescriptor().hashCode();
		final int n = 29;
		hashCode = ((((((((hashCode * 37 + 1) * 53) + this.getData().hashCode()) * 37 + 2) * 53 + this.getCount()) * 37 + 3) * 53 + this.getLabel().hashCode()) * 37 + 4) * 53 + Internal.hashBoolean(this.getEnabled());
		return this.memoizedHashCode = hashCode * n + this.unknownFields.hashCode();
	}

	public boolean getEnabled() {
		return this.enabled;
	}

	public ByteString getData() {
		return this.data;
	}

	/**
	 * Decodes a ByteString label once and stores the String so later calls skip the UTF-8
	 * decoding.
	 */
	public String getLabel() {
		final Object label = this.label;
		if (label instanceof String) {
			return (String) label;
		}
		final String decoded = ((ByteString) label).toStringUtf8();
		this.label = decoded;
		return decoded;
	}

	/**
	 * Encodes a String label once and stores the bytes; size computation and writeTo both call
	 * this before writing.
	 */
	public ByteString getLabelBytes() {
		final Object label = this.label;
		if (label instanceof String) {
			final ByteString encoded = ByteString.copyFromUtf8((String) label);
			this.label = encoded;
			return encoded;
		}
		return (ByteString) label;
	}

	public int getCount() {
		return this.count;
	}

	public RecordBuilder newBuilderForType() {
		return newBuilder();
	}

	/**
	 * Every new builder starts from DEFAULT_INSTANCE, which toBuilder turns into an empty
	 * RecordBuilder.
	 */
	public static RecordBuilder newBuilder() {
		return Record.DEFAULT_INSTANCE.toBuilder();
	}

	protected RecordBuilder newBuilderForType(final GeneratedMessageV3.BuilderParent parent) {
		return new RecordBuilder(parent);
	}

	protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
		return RecordsProto.recordFieldAccessorTable.ensureFieldAccessorsInitialized(Record.class, RecordBuilder.class);
	}

	/**
	 * The message declares no required fields, so the first call stores 1 and every call returns
	 * true.
	 */
	public final boolean isInitialized() {
		final byte byte1 = this.memoizedIsInitialized;
		if (byte1 == 1) {
			return true;
		}
		if (byte1 == 0) {
			return false;
		}
		this.memoizedIsInitialized = 1;
		return true;
	}

	protected Object newInstance(final GeneratedMessageV3.UnusedPrivateParameter unused) {
		return new Record();
	}

	/**
	 * Only a non-default message is merged in; the default instance has nothing to copy.
	 */
	public RecordBuilder toBuilder() {
		return (this != Record.DEFAULT_INSTANCE) ? new RecordBuilder().mergeRecord(this) : new RecordBuilder();
	}

	public Record getDefaultInstanceForType() {
		return Record.DEFAULT_INSTANCE;
	}

	/**
	 * Writes fields 1 to 4 and then unknown fields, skipping defaults under the same tests as
	 * getSerializedSize so the bytes written match the size reported.
	 */
	public void writeTo(final CodedOutputStream output) throws IOException {
		if (!this.data.isEmpty()) {
			output.writeBytes(1, this.data);
		}
		if (this.count != 0) {
			output.writeInt32(2, this.count);
		}
		// getLabelBytes has just left a ByteString in label, so writeString writes those cached
		// bytes.
		if (!this.getLabelBytes().isEmpty()) {
			GeneratedMessageV3.writeString(output, 3, this.label);
		}
		if (this.enabled) {
			output.writeBool(4, this.enabled);
		}
		this.unknownFields.writeTo(output);
	}

	static {
		// PARSER is assigned before DEFAULT_INSTANCE in this static block.
		PARSER = new AbstractParser<Record>() {
			public Record parsePartialFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				return new Record(input, extensionRegistry);
			}
		};
		DEFAULT_INSTANCE = new Record();
	}

	/**
	 * Mutable counterpart of Record; setters return this for chaining and call onChanged so a
	 * parent builder is notified.
	 */
	public static final class RecordBuilder extends GeneratedMessageV3.Builder<RecordBuilder> implements MessageOrBuilder
	{
		private ByteString data;
		private int count;
		private Object label;
		private boolean enabled;

		protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
			return RecordsProto.recordFieldAccessorTable.ensureFieldAccessorsInitialized(Record.class, RecordBuilder.class);
		}

		private RecordBuilder() {
			this.data = ByteString.EMPTY;
			this.label = "";
			this.maybeForceBuilderInitialization();
		}

		private RecordBuilder(final GeneratedMessageV3.BuilderParent parent) {
			super(parent);
			this.data = ByteString.EMPTY;
			this.label = "";
			this.maybeForceBuilderInitialization();
		}

		private void maybeForceBuilderInitialization() {
		}

		public RecordBuilder clear() {
			super.clear();
			this.data = ByteString.EMPTY;
			this.count = 0;
			this.label = "";
			this.enabled = false;
			return this;
		}

		public Descriptors.Descriptor getDescriptorForType() {
			return RecordsProto.recordDescriptor;
		}

		public Record getDefaultInstanceForType() {
			return Record.getDefaultInstance();
		}

		/**
		 * Record's isInitialized returns true, so this returns the built message rather than
		 * throwing.
		 */
		public Record build() {
			final Record buildPartial = this.buildPartial();
			if (buildPartial.isInitialized()) {
				return buildPartial;
			}
			throw AbstractMessage.Builder.newUninitializedMessageException(buildPartial);
		}

		/**
		 * Values are copied by reference; the setters replace fields rather than changing them, so
		 * later builder changes do not reach this message.
		 */
		public Record buildPartial() {
			final Record record = new Record(this);
			record.data = this.data;
			record.count = this.count;
			record.label = this.label;
			record.enabled = this.enabled;
			this.onBuilt();
			return record;
		}

		public RecordBuilder clone() {
			return(RecordBuilder)super.clone();
		}

		public RecordBuilder setField(final Descriptors.FieldDescriptor field, final Object value) {
			return (RecordBuilder)super.setField(field, value);
		}

		public RecordBuilder clearField(final Descriptors.FieldDescriptor field) {
			return (RecordBuilder)super.clearField(field);
		}

		public RecordBuilder clearOneof(final Descriptors.OneofDescriptor oneof) {
			return (RecordBuilder)super.clearOneof(oneof);
		}

		public RecordBuilder setRepeatedField(final Descriptors.FieldDescriptor field, final int index, final Object value) {
			return (RecordBuilder)super.setRepeatedField(field, index, value);
		}

		public RecordBuilder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
			return (RecordBuilder)super.addRepeatedField(field, value);
		}

		/**
		 * A Record goes to the typed merge; any other message type is merged field by field
		 * through the base class.
		 */
		public RecordBuilder mergeFrom(final Message other) {
			if (other instanceof Record) {
				return this.mergeRecord((Record) other);
			}
			super.mergeFrom(other);
			return this;
		}

		/**
		 * Copies only the fields of other that differ from their defaults, e.g. merging {count 0,
		 * label "a"} into a builder holding count 7 leaves count 7 and sets label "a"; unknown
		 * fields are appended.
		 */
		public RecordBuilder mergeRecord(final Record other) {
			if (other == Record.getDefaultInstance()) {
				return this;
			}
			if (other.getData() != ByteString.EMPTY) {
				this.setData(other.getData());
			}
			if (other.getCount() != 0) {
				this.setCount(other.getCount());
			}
			if (!other.getLabel().isEmpty()) {
				// Copies the raw label object so whichever String or ByteString form is cached is
				// kept.
				this.label = other.label;
				this.onChanged();
			}
			if (other.getEnabled()) {
				this.setEnabled(other.getEnabled());
			}
			this.mergeUnknownFields(other.unknownFields);
			this.onChanged();
			return this;
		}

		public final boolean isInitialized() {
			return true;
		}

		/**
		 * If parsing fails, the unfinished message is merged in the finally block before the
		 * exception leaves, so fields read before the error are kept.
		 */
		public RecordBuilder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
			Record parsedMessage = null;
			try {
				parsedMessage = (Record) Record.PARSER.parsePartialFrom(input, extensionRegistry);
			}
			catch (InvalidProtocolBufferException e) {
				parsedMessage = (Record) e.getUnfinishedMessage();
				// unwrapIOException rethrows the stream's own IOException when that was the cause.
				throw e.unwrapIOException();
			}
			finally {
				if (parsedMessage != null) {
					this.mergeRecord(parsedMessage);
				}
			}
			return this;
		}

		public RecordBuilder setData(final ByteString value) {
			// Rejects null with NullPointerException before storing.
			value.getClass();
			this.data = value;
			this.onChanged();
			return this;
		}

		public RecordBuilder setCount(final int count) {
			this.count = count;
			this.onChanged();
			return this;
		}

		public RecordBuilder setEnabled(final boolean enabled) {
			this.enabled = enabled;
			this.onChanged();
			return this;
		}

		public final RecordBuilder setUnknownFields(final UnknownFieldSet unknownFields) {
			return (RecordBuilder)super.setUnknownFields(unknownFields);
		}

		public final RecordBuilder mergeUnknownFields(final UnknownFieldSet unknownFields) {
			return (RecordBuilder)super.mergeUnknownFields(unknownFields);
		}
	}
}
