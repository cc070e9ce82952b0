package com.velrerix.remindme;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/** 
 *Models the content of a stored category record.
 */
public class StoredList {
	
	private String name;
	private String label;
	private byte kind;
	private String[] items;
	private int cursor;
	
	public String[] getItems() {
		return items;
	}
	
	/** Sets the contents of the category list */
	public void setItems(String[] items) {
		this.items = items;
	}
	
	/** Sets the category type */
	public void setKind(byte kind) {
		this.kind = kind;
	}
	
	/**
	 * @return the kind
	 */
	public byte getKind() {
		return kind;
	}
	
	public StoredList(){
		
	}
	
	/** 
	 * Gets the name of the category.*/
	public String getName(){
		return name;
	}
	
	/** Sets the category name */
	public void setName(String name){
		this.name=name;
	}
	
	/** Returns the category label. */
	public String getLabel() {
		return label;
	}

	/** Sets the category label */
	public void setLabel(String label) {
		this.label = label;
	}
	
	/** Returns the cursor offset associated with the category */
	public int getCursor(){
		return this.cursor;
	}
	
	/** Sets the cursor offset for the category */
	public void setCursor(int cursor){
		this.cursor=cursor;
	}	
	
	/** 
	 * Preallocates the items in a category */
	public void allocateItems(int size){
		// The size counts strings, not pairs, so 3 pairs need allocateItems(6). Any earlier items
		// are discarded.
		this.items=new String[size];
	}
	
	/** 
	 * Sets a single item in the category data. */
	public void setPair(String value1, String value2, int position){
		// position is the index of the first value of the pair. Passing an odd position shifts
		// every later pair.
		items[position]=value1;
		items[position+1]=value2;
	}
	
	/** 
	 * Translates the category record to a byte array. */
	public byte[] toBytes() throws Exception{
		// Wire format: UTF name, kind byte, UTF label, an int count of strings (not pairs), then
		// that many UTF strings. Both readers expect this exact order.
		ByteArrayOutputStream bof=new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream(bof);
		dos.writeUTF(getName());//write the name
		//write the category/reminder type
		dos.writeByte(getKind());
		dos.writeUTF(getLabel());//write the label
		//write the length of the reminders
		int rem=getItems().length;
		dos.writeInt(rem);
		//write the reminders
		if(rem > 0){
			for(int n=0;n<rem;n=n+2){
				dos.writeUTF(items[n]);//write both values of the pair
				dos.writeUTF(items[n + 1]);						
			}
		}
		return bof.toByteArray();			
	}
	
	/** 
	 * Loads a category with the data specified in the raw bytes, provided the full name
	 * of the category matches the one required.
	 *@param cursorStart -- cursor index in record file.
	 *@param reqName -- string name to match.
	 *@param store -- raw bytes to load in list.
	 *@return -- <code>true</code> if load succeeded, otherwise <code>false</code>.
	*/
	public boolean loadMatching(byte[] store,String reqName,int cursorStart){
		// items is null after any failure or name mismatch. Name and kind are read before the
		// comparison, so a mismatch still changes kind.
		items=null;
		try{//build string representation of lists
			ByteArrayInputStream bif=new ByteArrayInputStream(store);
			DataInputStream dis=new DataInputStream(bif);
			// Names are compared lowercased and trimmed, and the name kept is the lowercased form.
			String tempName=dis.readUTF().toLowerCase().trim();
			setKind(dis.readByte());
			if(reqName.toLowerCase().trim().equals(tempName)){
				setLabel(dis.readUTF());
				int recordCount=dis.readInt();
				int itemNumber=0;
				this.allocateItems(recordCount);
				setCursor(cursorStart);
				setName(tempName);
				for(int m=0;m<recordCount;m=m+2){
					this.items[itemNumber++]=dis.readUTF();
					this.items[itemNumber++]=dis.readUTF();
				}
				return true;
			}
		}catch(Exception ex){
			return false;
		}
		return false;
	}
	
	/** 
	 * Translates the category record to a byte array, using a specified name. 
	 * @param reqName -- name to store items with.
	 * @return -- byte array representation of the records. */
	public byte[] toBytesNamed(String reqName) throws Exception{
		// Same layout as toBytes, except the stored name is reqName instead of the current name.
		ByteArrayOutputStream bof=new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream(bof);
		dos.writeUTF(reqName);//write the name
		//write the category/reminder type
		dos.writeByte(getKind());
		dos.writeUTF(getLabel());//write the label
		//write the length of the reminders
		int rem=getItems().length;
		dos.writeInt(rem);
		//write the reminders
			for(int n=0;n<rem;n=n+2){
				dos.writeUTF(items[n]);//write both values of the pair
				dos.writeUTF(items[n + 1]);						
			}
		return bof.toByteArray();			
	}
	
	/**
	 * Updates the value in the category.
	 * Only the second value of each pair is compared; the first match is replaced.<br>
	 * @param searchField -- old value to find.
	 * @param replaceWith -- new value to replace with.
	 */
	public void replaceItem(String searchField, String replaceWith){
		String[] temp=getItems();
		// The loop starts at 1 and steps by 2, so only second values are checked. Matching here is
		// exact and case-sensitive, unlike removeItem.
		for(int n=1;n<temp.length;n=n+2){
			if(temp[n].equals(searchField)){
				temp[n]=replaceWith;
				break;
			}
		}
	}
	
	/**
	 * Removes a string from a category list. 
	 * The target is matched caselessly against the second value of each pair,
	 * and the whole pair is removed.<br>
	 * @param target -- value to find and remove.
	 */
	public void removeItem(String target){
		String[] current=getItems();
		try{
			// The new array has room for exactly one pair fewer, so only the first match is
			// removed. With no match, or an empty list, the list is kept as it was.
			items=new String[getItems().length-2];
			int o=0;
			boolean removed=false;
			for(int n=0;n<current.length;n=n+2){
				if(removed||!current[n + 1].trim().toLowerCase().equals(target.trim().toLowerCase())){
					items[o++]=current[n];
					items[o++]=current[n + 1];
				}else{
					removed=true;
				}
			}
		}catch(Exception ex){
			items=current;
		}
	}
	
	/** 
	 * Adds a new string value to the list.
	 * The value is appended as the pair {"0", value}.<br>
	 * @param value -- the new value to append to the existing category.
	 */
	public void addItem(String value){
		// The array grows by one pair, which is copied through temp and appended as {"0", value}.
		// For example, 4 strings become 6, with the new pair at 4 and 5.
		String[] temp=new String[getItems().length + 2];
		System.arraycopy(this.items, 0, temp, 0, getItems().length);
		this.allocateItems(getItems().length + 2);
		System.arraycopy(temp, 0, this.items, 0, temp.length);
		setPair("0",value, getItems().length-2);
	}
	
	/** 
	 * Clears all items from the category list. */
	public void clearItems(){
		items=new String[0];
	}
	
	/** 
	 * Loads a category with the data specified in the raw bytes.
	 *@param store -- raw bytes to load in list.
	*/
	public void readFrom(byte[] store){
		// Same format as loadMatching, but with no name check. The existing cursor is kept, and on
		// failure items is left null.
		items=null;
		try{//build string representation of lists
			ByteArrayInputStream bif=new ByteArrayInputStream(store);
			DataInputStream dis=new DataInputStream(bif);
			String tempName=dis.readUTF().toLowerCase().trim();
			setKind(dis.readByte());
				setLabel(dis.readUTF());
				int recordCount=dis.readInt();
				int itemNumber=0;
				this.allocateItems(recordCount);
				setCursor(cursor);
				setName(tempName);
				for(int m=0;m<recordCount;m=m+2){
					this.items[itemNumber++]=dis.readUTF();
					this.items[itemNumber++]=dis.readUTF();
				}
		}catch(Exception ex){
		}
	}	
}
