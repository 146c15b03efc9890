/*
 * Holds one approver record: a user, a token, the approvals as a comma-joined string, and the same
 * approvals split into approvalList. Records are built from a database cursor, a JSON object, a
 * copy or a Parcel, and insertApprovalUser writes them back through the database helper. The
 * cursor and JSON paths set the approval string first and then call fillApprovals, so the list
 * always matches the string. The Parcel path instead reads both the string and the list exactly as
 * they were written.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldarex.smartseller.utilities.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalUsers extends RootObject
{
    public String user;
    public String token;
    public String approval;
    public ArrayList<String> approvalList;

    public ApprovalUsers()
    {
        celltype = "CELLTYPE_APPROVERS";
        user = "";
        token = "";
        approval = "";
        approvalList = new ArrayList<String>();
    }

    /**
     * The copy gets its own list, so adding to or removing from one object's approvalList does not
     * change the other's.
     */
    public ApprovalUsers(ApprovalUsers other)

    {
        celltype = "CELLTYPE_APPROVERS";
        user = other.user;
        token = other.token;
        approval = other.approval;
        approvalList = new ArrayList<String>();
        approvalList.addAll(other.approvalList);
    }

    /**
     * Expects user, token and approval in columns 0, 1 and 2. The cursor must already sit on a
     * row, because this constructor never moves it.
     */
    public ApprovalUsers(Cursor cursor)
    {
        user = "";
        token = "";
        approval = "";
        approvalList = new ArrayList<String>();
        buildApproval(cursor);
    }

    /**
     * getString and getJSONArray throw JSONException when "user", "token" or "approval" is
     * missing, or when "approval" is not an array.
     */
    public ApprovalUsers(JSONObject jsonObject) throws JSONException {

        celltype = "CELLTYPE_APPROVERS";
        user = "";
        token = "";
        approval = "";
        approvalList = new ArrayList<String>();
        user = jsonObject.getString("user");
        token = jsonObject.getString("token");
        approval = "";
        // Example: ["A","B","C"] becomes "A,B,C" and then the list [A, B, C]. An empty array
        // leaves approval as "".
        JSONArray array = jsonObject.getJSONArray("approval");
        // Join the approval entries into a comma separated string
        for(int i=0; i < array.length(); i++)
            if(i==0)
                approval = array.getString(i);
            else
                approval = String.format("%s,%s",approval,array.getString(i));
        fillApprovals();
    }


    /**
     * Splits the approval string on commas, so approval must not be null here. An empty string
     * gives a list holding one empty entry, not an empty list.
     */
    private void fillApprovals()
    {
        approvalList.clear();
        String[] splitSource = approval.split(",");
        for (int i = 0; i < splitSource.length; i++)
            approvalList.add(splitSource[i]);
    }

    private void buildApproval(Cursor cursor)
    {
        celltype = "CELLTYPE_APPROVERS";
        user = cursor.getString(0);
        token = cursor.getString(1);
        approval = cursor.getString(2);
        fillApprovals();
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them: celltype, user, token,
     * approval, list.
     */
    private ApprovalUsers(Parcel source)
    {
        celltype = source.readString();
        user = source.readString();
        token = source.readString();
        approval = source.readString();
        approvalList = new ArrayList<String>();
        source.readList(approvalList,ApprovalUsers.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Any change to this order must also be made in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(celltype);
        dest.writeString(user);
        dest.writeString(token);
        dest.writeString(approval);
        dest.writeList(approvalList);
    }

    public static final Parcelable.Creator<ApprovalUsers> CREATOR = new Parcelable.Creator<ApprovalUsers>()
    {
        public ApprovalUsers createFromParcel(Parcel source)
        {
            return new ApprovalUsers(source);
        }

        @Override
        public ApprovalUsers[] newArray(int size)
        {
            return new ApprovalUsers[size];
        }
    };

    /**
     * Stores only the joined approval string. approvalList is rebuilt from that string whenever
     * the record is read back through a cursor.
     */
    public void insertApprovalUser(Context context)
    {
        Utility.getDataBaseInstance(context).insertApprovalUser(user,token,approval);
    }

}
