package lorvabex.client.fragments.help

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.iw.manishaggarwal.R

import lorvabex.utils.AppSession

import org.json.JSONException
import org.json.JSONObject

/**
 * The "Contact us" tab of HelpHostFragment: the distributor's name, phone numbers, e-mail, website
 * and address from the session's appInfo (compName, mobileNo1, mobileNo2, email, website,
 * address1..3, city, state, pin). A value that is empty or "null" is left out.
 */
class ContactFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_contact, container, false)
        val appInfo = AppSession.getInstance(requireContext()).appInfo
        val info = try {
            if (TextUtils.isEmpty(appInfo)) JSONObject() else JSONObject(appInfo)
        } catch (e: JSONException) {
            JSONObject()
        }
        view.findViewById<TextView>(R.id.tv_contact_company).text = join(info, ", ", "compName")
        view.findViewById<TextView>(R.id.tv_contact_phone).text = join(info, ", ", "mobileNo1", "mobileNo2")
        view.findViewById<TextView>(R.id.tv_contact_email).text = join(info, ", ", "email")
        view.findViewById<TextView>(R.id.tv_contact_website).text = join(info, ", ", "website")
        view.findViewById<TextView>(R.id.tv_contact_address).text =
            join(info, ", ", "address1", "address2", "address3", "city", "state", "pin")
        return view
    }

    private fun join(info: JSONObject, separator: String, vararg keys: String): String =
        keys.map { info.optString(it) }.filter { it.isNotEmpty() && !it.equals("null", ignoreCase = true) }
            .joinToString(separator)
}
