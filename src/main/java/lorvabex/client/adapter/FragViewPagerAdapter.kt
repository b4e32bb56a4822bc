package lorvabex.client.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of a ViewPager, one per fragment of the list, in its order (the help screen: Contact, FAQ
 * and, when there are links, More). The tab titles are set by the screen, so pages have none here.
 */
class FragViewPagerAdapter(fm: FragmentManager, private val mFragmentList: MutableList<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = mFragmentList[position]

    override fun getCount(): Int = mFragmentList.size
}
