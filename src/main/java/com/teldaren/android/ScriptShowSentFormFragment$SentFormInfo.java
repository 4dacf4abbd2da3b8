package com.teldaren.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * A sent form returned as part of a search result that can be shown to users and whose PDF
 * can be downloaded for viewing
 */
public class ScriptShowSentFormFragment$SentFormInfo implements Parcelable {
    public UUID ResourceId;
    public String FriendlyName;
    public int RefNum;
    public String RfiTimestamp; // the timestamp as a string
    public Integer WorkflowStatus; // may be null
    public boolean IsClaimable;

    public static final Parcelable.Creator CREATOR = new SentFormInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The UUID and the nullable Integer are written as strings so null survives the round
        // trip. The constructor must read the fields in exactly this order.
        dest.writeString(ResourceId != null ? ResourceId.toString() : null);
        dest.writeString(FriendlyName);
        dest.writeInt(RefNum);
        dest.writeString(RfiTimestamp);
        dest.writeString(WorkflowStatus != null ? WorkflowStatus.toString() : null);
        // Read back as true for any nonzero value.
        dest.writeInt(IsClaimable ? 1 : 0);
    }

    protected ScriptShowSentFormFragment$SentFormInfo(Parcel in) {
        String rfiIdStr = in.readString();
        ResourceId = rfiIdStr != null ? UUID.fromString(rfiIdStr) : null;

        FriendlyName = in.readString();
        RefNum = in.readInt();
        RfiTimestamp = in.readString();

        String workflowStatusStr = in.readString();
        // For example, 5 is written as "5" and read back as 5; a null string gives null.
        WorkflowStatus = workflowStatusStr != null ? Integer.valueOf(workflowStatusStr) : null;

        IsClaimable = in.readInt() != 0;
    }
}
