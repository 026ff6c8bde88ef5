// Stand-in for the Sunmi printer service's ICallback: the result callback type taken by the
// IWoyouService print calls (PrintUtil passes null).
package woyou.aidlservice.jiuiv5;

import android.os.IInterface;

public interface ICallback extends IInterface {
}
