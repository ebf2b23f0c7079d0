/*
 * Wraps a repeated field 1 of Record messages and handles its wire encoding, equality and hashing.
 * Parsing reads each length-delimited entry with Record.parser() into an ArrayList that becomes
 * unmodifiable once parsing finishes, and writeTo emits the entries in order while
 * getSerializedSize computes the same total. RecordListBuilder keeps the entries in one of two
 * forms: a plain List whose bit 0 in bitField0_ marks it as its own mutable copy, or, after
 * getRecordsFieldBuilder runs, a RepeatedFieldBuilderV3. buildPartial and mergeRecordList check
 * recordsBuilder to decide which form is active.
 */
package app.proto;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Message containing a repeated list of records.
 */
public final class RecordList extends GeneratedMessageV3 implements MessageOrBuilder
{
	private static final RecordList DEFAULT_INSTANCE;
	private static final Parser<RecordList> PARSER;
	private byte memoizedIsInitialized;
	/**
	 * Starts as the shared empty list; the parsing constructor wraps any list it fills as
	 * unmodifiable.
	 */
	private List<Record> records;

	private RecordList(final GeneratedMessageV3.Builder<?> builder) {
		super(builder);
		this.memoizedIsInitialized = -1;
	}

	private RecordList() {
		this.memoizedIsInitialized = -1;
		this.records = Collections.emptyList();
	}

	/**
	 * The list is allocated only when the first field-1 tag appears, so input with no records
	 * keeps the shared empty list.
	 */
	private RecordList(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		this();
		extensionRegistry.getClass();
		final UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
		boolean done = false;
		boolean recordsMutable = false;
		try {
			while (!done) {
				final int tag = input.readTag();
				switch (tag) {
					case 0: done = true; break;
					// Tag 10 is field 1 with wire type 2; repeated tags append in the order they
					// arrive.
					case 10: {
						if (!recordsMutable) {
							this.records = new ArrayList<>();
							recordsMutable = true;
						}
						// readMessage reads the length prefix and parses exactly that many bytes
						// as one Record.
						this.records.add(input.readMessage(Record.parser(), extensionRegistry));
						break;
					}
					// An unrecognised tag is stored and reading continues; when parseUnknownField
					// returns false the loop stops.
					default: {
						if (this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
							continue;
						}
						done = true;
						break;
					}
				}
			}
		}
		catch (InvalidProtocolBufferException e) {
			throw e.setUnfinishedMessage(this);
		}
		catch (IOException ex) {
			throw new InvalidProtocolBufferException(ex).setUnfinishedMessage(this);
		}
		finally {
			// Done in finally so a partial message handed out through an exception also carries an
			// unmodifiable list.
			if (recordsMutable) {
				this.records = Collections.unmodifiableList((List<? extends Record>)this.records);
			}
			this.unknownFields = unknownFields.build();
			this.makeExtensionsImmutable();
		}
	}

	public static final Descriptors.Descriptor getDescriptor() {
		return RecordsProto.recordListDescriptor;
	}

	public static RecordList getDefaultInstance() {
		return RecordList.DEFAULT_INSTANCE;
	}

	public static Parser<RecordList> parser() {
		return RecordList.PARSER;
	}

	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof RecordList)) {
			return super.equals(o);
		}
		final RecordList recordList = (RecordList)o;
		// List.equals compares the entries pairwise in order using Record.equals, so order
		// matters.
		if (!this.getRecords().equals(recordList.getRecords())) {
			return false;
		}
		if (!this.unknownFields.equals(recordList.unknownFields)) {
			return false;
		}
		return true;
	}

	public Parser<RecordList> getParserForType() {
		return RecordList.PARSER;
	}

	public int getSerializedSize() {
		int memoizedSize = this.memoizedSize;
		if (memoizedSize != -1) {
			return memoizedSize;
		}
		memoizedSize = 0;
		// Each entry costs tag + length varint + its size; e.g. records of size 5 and 0 give
		// (1+1+5) + (1+1+0) = 9, plus unknown fields.
		int n = 0;
		while (n < this.records.size()) {
			memoizedSize += CodedOutputStream.computeMessageSize(1, this.records.get(n));
			++n;
		}
		return this.memoizedSize = memoizedSize + this.unknownFields.getSerializedSize();
	}

	public final UnknownFieldSet getUnknownFields() {
		return this.unknownFields;
	}

	@Override
	public int hashCode() {
		int memoizedHashCode = this.memoizedHashCode;
		if (memoizedHashCode != 0) {
			return memoizedHashCode;
		}
		int hashCode = 779 + getDescriptor().hashCode();
		// An empty list adds nothing, so only the descriptor and the unknown fields affect the
		// hash.
		if (this.getRecordsCount() > 0) {
			hashCode = (hashCode * 37 + 1) * 53 + this.getRecords().hashCode();
		}
		return this.memoizedHashCode = hashCode * 29 + this.unknownFields.hashCode();
	}

	public int getRecordsCount() {
		return this.records.size();
	}

	public RecordListBuilder newBuilderForType() {
		return newBuilder();
	}

	public static RecordListBuilder newBuilder() {
		return RecordList.DEFAULT_INSTANCE.toBuilder();
	}

	/**
	 * Returns a fresh builder with recordList's entries and unknown fields already merged in.
	 */
	public static RecordListBuilder newBuilderFrom(final RecordList recordList) {
		return RecordList.DEFAULT_INSTANCE.toBuilder().mergeRecordList(recordList);
	}

	protected RecordListBuilder newBuilderForType(final GeneratedMessageV3.BuilderParent parent) {
		return new RecordListBuilder(parent);
	}

	protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
		return RecordsProto.recordListFieldAccessorTable.ensureFieldAccessorsInitialized(RecordList.class, RecordListBuilder.class);
	}

	public final boolean isInitialized() {
		final byte memoizedIsInitialized = this.memoizedIsInitialized;
		if (memoizedIsInitialized == 1) {
			return true;
		}
		if (memoizedIsInitialized == 0) {
			return false;
		}
		this.memoizedIsInitialized = 1;
		return true;
	}

	protected Object newInstance(final GeneratedMessageV3.UnusedPrivateParameter unused) {
		return new RecordList();
	}

	/**
	 * Returns the message's own list without copying.
	 */
	public List<Record> getRecords() {
		return this.records;
	}

	public RecordListBuilder toBuilder() {
		return (this != RecordList.DEFAULT_INSTANCE) ? new RecordListBuilder().mergeRecordList(this) : new RecordListBuilder();
	}

	public RecordList getDefaultInstanceForType() {
		return RecordList.DEFAULT_INSTANCE;
	}

	/**
	 * Writes the entries in list order, each as a length-prefixed field 1, in the same order
	 * getSerializedSize counts them.
	 */
	public void writeTo(final CodedOutputStream output) throws IOException {
		int n = 0;
		while (n < this.records.size()) {
			output.writeMessage(1, (MessageLite)this.records.get(n));
			++n;
		}
		this.unknownFields.writeTo(output);
	}

	static {
		PARSER = new AbstractParser<RecordList>() {
			public RecordList parsePartialFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				return new RecordList(input, extensionRegistry);
			}
		};
		DEFAULT_INSTANCE = new RecordList();
	}

	public static final class RecordListBuilder extends GeneratedMessageV3.Builder<RecordListBuilder> implements MessageOrBuilder
	{
		/**
		 * Bit 0 set means records is an ArrayList this builder owns; when clear, records may be
		 * shared with a message or be the empty list and must be copied before any change.
		 */
		private int bitField0_;
		private List<Record> records;
		/**
		 * Null until getRecordsFieldBuilder runs; once set, records is null and this object holds
		 * the entries.
		 */
		private RepeatedFieldBuilderV3<Record, Record.RecordBuilder, MessageOrBuilder> recordsBuilder;

		@Override
		protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
			return RecordsProto.recordListFieldAccessorTable.ensureFieldAccessorsInitialized(RecordList.class, RecordListBuilder.class);
		}

		private RecordListBuilder() {
			this.records = Collections.emptyList();
			this.maybeForceBuilderInitialization();
		}

		private RecordListBuilder(final GeneratedMessageV3.BuilderParent parent) {
			super(parent);
			this.records = Collections.emptyList();
			this.maybeForceBuilderInitialization();
		}

		/**
		 * When the static alwaysUseFieldBuilders flag is true, the builder uses the field-builder
		 * form from the start.
		 */
		private void maybeForceBuilderInitialization() {
			if (GeneratedMessageV3.alwaysUseFieldBuilders) {
				this.getRecordsFieldBuilder();
			}
		}

		@Override
		public RecordListBuilder clear() {
			super.clear();
			// Resets whichever form is active; the plain list goes back to the shared empty list
			// and loses its owned bit.
			if (this.recordsBuilder == null) {
				this.records = Collections.emptyList();
				this.bitField0_ &= 0xFFFFFFFE;
			}
			else {
				this.recordsBuilder.clear();
			}
			return this;
		}

		@Override
		public Descriptors.Descriptor getDescriptorForType() {
			return RecordsProto.recordListDescriptor;
		}

		@Override
		public RecordList getDefaultInstanceForType() {
			return RecordList.getDefaultInstance();
		}

		@Override
		public RecordList build() {
			final RecordList buildPartial = this.buildPartial();
			if (buildPartial.isInitialized()) {
				return buildPartial;
			}
			throw AbstractMessage.Builder.newUninitializedMessageException(buildPartial);
		}

		/**
		 * Freezes an owned list and clears bit 0, so a later change in this builder copies the
		 * list instead of altering the built message.
		 */
		@Override
		public RecordList buildPartial() {
			final RecordList list = new RecordList(this);
			final int bitField0_ = this.bitField0_;
			if (this.recordsBuilder == null) {
				if ((bitField0_ & 0x1) != 0x0) {
					this.records = Collections.unmodifiableList((List<? extends Record>)this.records);
					this.bitField0_ &= 0xFFFFFFFE;
				}
				list.records = this.records;
			}
			else {
				list.records = (List<Record>)this.recordsBuilder.build();
			}
			this.onBuilt();
			return list;
		}

		@Override
		public RecordListBuilder clone() {
			return(RecordListBuilder)super.clone();
		}

		@Override
		public RecordListBuilder setField(final Descriptors.FieldDescriptor field, final Object value) {
			return (RecordListBuilder)super.setField(field, value);
		}

		@Override
		public RecordListBuilder clearField(final Descriptors.FieldDescriptor field) {
			return (RecordListBuilder)super.clearField(field);
		}

		@Override
		public RecordListBuilder clearOneof(final Descriptors.OneofDescriptor oneof) {
			return (RecordListBuilder)super.clearOneof(oneof);
		}

		@Override
		public RecordListBuilder setRepeatedField(final Descriptors.FieldDescriptor field, final int index, final Object value) {
			return (RecordListBuilder)super.setRepeatedField(field, index, value);
		}

		@Override
		public RecordListBuilder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
			return (RecordListBuilder)super.addRepeatedField(field, value);
		}

		@Override
		public RecordListBuilder mergeFrom(final Message other) {
			if (other instanceof RecordList) {
				return this.mergeRecordList((RecordList)other);
			}
			super.mergeFrom(other);
			return this;
		}

		/**
		 * An empty builder adopts the other message's list by reference with bit 0 cleared, so the
		 * next write copies it first. A non-empty builder copies and appends, e.g. [a] merged with
		 * [b, c] gives [a, b, c].
		 */
		public RecordListBuilder mergeRecordList(final RecordList recordList) {
			if (recordList == RecordList.getDefaultInstance()) {
				return this;
			}
			if (this.recordsBuilder == null) {
				if (!recordList.records.isEmpty()) {
					if (this.records.isEmpty()) {
						this.records = recordList.records;
						this.bitField0_ &= 0xFFFFFFFE;
					}
					else {
						this.ensureRecordsIsMutable();
						this.records.addAll(recordList.records);
					}
					this.onChanged();
				}
			}
			else if (!recordList.records.isEmpty()) {
				// An empty field builder is discarded and the incoming list adopted directly; it
				// is recreated only when alwaysUseFieldBuilders is set.
				if (this.recordsBuilder.isEmpty()) {
					this.recordsBuilder.dispose();
					this.recordsBuilder = null;
					this.records = recordList.records;
					this.bitField0_ &= 0xFFFFFFFE;
					this.recordsBuilder = (GeneratedMessageV3.alwaysUseFieldBuilders ? this.getRecordsFieldBuilder() : null);
				}
				else {
					this.recordsBuilder.addAllMessages(recordList.records);
				}
			}
			this.mergeUnknownFields(recordList.unknownFields);
			this.onChanged();
			return this;
		}

		@Override
		public final boolean isInitialized() {
			return true;
		}

		@Override
		public RecordListBuilder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
			RecordList parsedMessage = null;
			try {
				parsedMessage = (RecordList) RecordList.PARSER.parsePartialFrom(input, extensionRegistry);
			}
			catch (InvalidProtocolBufferException e) {
				parsedMessage = (RecordList)e.getUnfinishedMessage();
				throw e.unwrapIOException();
			}
			finally {
				if (parsedMessage != null) {
					this.mergeRecordList(parsedMessage);
				}
			}
			return this;
		}

		/**
		 * Copy-on-write: makes an owned ArrayList from a shared or empty list the first time a
		 * change is needed.
		 */
		private void ensureRecordsIsMutable() {
			if ((this.bitField0_ & 0x1) == 0x0) {
				this.records = new ArrayList<Record>(this.records);
				this.bitField0_ |= 0x1;
			}
		}

		/**
		 * Hands the plain list to a RepeatedFieldBuilderV3, saying whether this builder owns it,
		 * then nulls records so only one form holds the entries.
		 */
		private RepeatedFieldBuilderV3<Record, Record.RecordBuilder, MessageOrBuilder> getRecordsFieldBuilder() {
			if (this.recordsBuilder == null) {
				this.recordsBuilder = (RepeatedFieldBuilderV3<Record, Record.RecordBuilder, MessageOrBuilder>)new RepeatedFieldBuilderV3((List<? extends Object>)this.records, (this.bitField0_ & 0x1) != 0x0, this.getParentForChildren(), this.isClean());
				this.records = null;
			}
			return this.recordsBuilder;
		}

		@Override
		public final RecordListBuilder setUnknownFields(final UnknownFieldSet unknownFields) {
			return (RecordListBuilder)super.setUnknownFields(unknownFields);
		}

		@Override
		public final RecordListBuilder mergeUnknownFields(final UnknownFieldSet unknownFields) {
			return (RecordListBuilder)super.mergeUnknownFields(unknownFields);
		}
	}
}
