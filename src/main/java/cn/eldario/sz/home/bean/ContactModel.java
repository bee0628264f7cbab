/*
 * Holds one contact entry for a list, with an ITEM or SECTION type marker, and identifies contacts
 * by phone number alone.
 */
package cn.eldario.sz.home.bean;

import android.net.Uri;

import cn.eldario.sz.home.sort.bean.BaseModel;
import cn.eldario.sz.util.StringUtil;

import java.io.Serializable;

public class ContactModel extends BaseModel implements Serializable {

    private static final long serialVersionUID = 8972863899070576631L;

    public static final int ITEM = 0;

    public static final int SECTION = 1;

    public String phone;

    public int gender;

    public String id;

    public int type;

    public Uri path;

    public String birthday;

    public String userImage;
    
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContactModel)) {
            return false;
        }
        ContactModel temp = (ContactModel) o;
        // Equality rests only on phone: a model whose phone StringUtil.isNotNull rejects equals
        // nothing, not even itself.
        return StringUtil.isNotNull(phone) && phone.equals(temp.phone);
    }

    @Override
    public int hashCode() {
        // A null phone hashes to 0, which keeps hashCode in line with phone-only equality.
        return phone != null ? phone.hashCode() : 0;
    }

}
