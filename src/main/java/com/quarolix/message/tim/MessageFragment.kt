/*
 * Shows the messaging screen. It holds a conversation list split into a chat tab (changePage 2)
 * and a system tab (changePage 1), a mark-all-read button, and a long-press menu for pinning or
 * deleting a conversation. Tab clicks and onResume both reload through initDefault. It attaches a
 * fresh ConversationListAdapter and asks ConversationManagerKit for the current page's
 * conversations. For the chat tab it waits for the view model's order relation list before binding
 * the data. changePage, lastPosition and lastOffset persist across reloads, so the selected tab
 * and the scroll position survive them. initPopMenuAction rebuilds mConversationPopActions after
 * every reload, and showItemPopMenu reads it.
 */
package com.quarolix.message.tim

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListAdapter
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationProvider
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import com.tencent.qcloud.tim.uikit.modules.conversation.interfaces.IConversationAdapter
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.message.R
import com.quarolix.message.ui.activity.DiyMessageListActivity
import com.quarolix.message.ui.activity.VisitorsActivity
import com.quarolix.message.viewmodel.fragment.MessageViewModel

import com.blankj.utilcode.util.ToastUtils

class MessageFragment : MvvmFragment<MessageViewModel>() {
    /**
     * ListView inside the current popup; replaced each time showItemPopMenu inflates a new popup
     * view.
     */
    private var mConversationPopList: ListView? = null
    /**
     * Pixel top of the first visible row, recorded when the scroll state last changed; used with
     * lastPosition to restore the scroll in initDefault.
     */
    private var lastOffset: Int = 0
    private var mConversationPopWindow: PopupWindow? = null
    private var mConversationPopAdapter: PopDialogAdapter? = null
    /**
     * Adapter position of the first visible row; starts at 0, so a restore before any scrolling
     * goes to the top.
     */
    private var lastPosition = 0
    /**
     * Replaced by a new instance on every initDefault call; load callbacks and the delete action
     * read whichever instance is current at the time they run.
     */
    private lateinit var adapter: ConversationListAdapter

    /**
     * Selected tab: 2 for chat, 1 for system. Also passed to loadConversation as the kind of
     * conversations to fetch, and checked again inside async callbacks so a late result for a tab
     * the user has left is not bound.
     */
    var changePage = 2

    /**
     * The list the popup shows; initPopMenuAction clears and refills it in place, so the same list
     * object is reused across popups.
     */
    private val mConversationPopActions: ArrayList<PopMenuAction> = ArrayList()

    override fun getViewModelClass(): Class<MessageViewModel> {
        return MessageViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.tim_fragment_main
    }

    /**
     * Sets up the toolbar padding, the mark-all-read button and the two tab headers; if changePage
     * is 2 it also loads the chat tab and draws its header as selected.
     */
    @SuppressLint("SetTextI18n")
    override fun initEvent() {
    //工具栏适配沉浸式状态栏
        ImmersionUtil.setPaddingSmart(
            mActivity,
            requireView().findViewById<FrameLayout>(R.id.toolbar)
        )
        // The sum of every conversation's unread count picks the path: 0 only shows a toast, any
        // other total asks for confirmation first.
        requireView().findViewById<ImageView>(
            R.id.allRead
        ).setOnClickListener { v ->
            val conversationList = TIMManager.getInstance().conversationList

            var unreadNums: Int = 0
            for (conversation in conversationList) {
                unreadNums += conversation.unreadMessageNum.toInt()
            }
            if (unreadNums == 0) ToastUtils.showShort("无未读信息!") else {
                DialogUtil.showAlertDialog(
                    v.context,
                    "提示",
                    "是否将全部消息标记为已读?",
                    "确定",
                    "取消",
                    listener = DialogInterface.OnClickListener { dialog, which ->
                        if (which == -1) {
                            // Runs only for which == -1, DialogInterface.BUTTON_POSITIVE; the red
                            // dots on both tabs are hidden at once, before the read calls below
                            // are issued.
                            requireView().findViewById<View>(
                                R.id.sysInclud
                            ).findViewById<TextView>(R.id.chatNewChatIMG).visibility = View.INVISIBLE
                            requireView().findViewById<View>(
                                R.id.chatInclud
                            ).findViewById<TextView>(R.id.chatNewChatIMG).visibility = View.INVISIBLE
                            // Re-reads the conversation list at confirm time instead of reusing
                            // the one counted above; each conversation is marked read up to its
                            // last message with a null callback, so the outcome is not observed
                            // here.
                            val conversationList = TIMManager.getInstance().conversationList
                            for (conversation in conversationList) {
                                conversation.setReadMessage(conversation.lastMsg, null)
                            }
                            //消息已读
                            LiveDataBus.get("MessageCount", Int::class.java).post(0)
                        }
                    }
                )
            }
        }
        // Text of the empty layout, whose visibility initDefault and the delete action toggle.
        requireView().findViewById<View>(R.id.emptyLayout).findViewById<TextView>(R.id.emptyHint)
            .text = "暂无消息"


        requireView().findViewById<View>(R.id.chatInclud).findViewById<TextView>(R.id.chatTextTab)
            .text = "私聊"
        requireView().findViewById<View>(R.id.sysInclud).findViewById<TextView>(R.id.chatTextTab)
            .text = "系统"
        // changePage starts at 2, so the first setup loads the chat tab. It scales the chat header
        // to 1.3 and bolds it, while the system header stays at scale 1 with normal weight.
        if (changePage == 2) {
            changeTool(changePage)
            requireView().findViewById<View>(
                R.id.chatInclud
            ).scaleX = 1.3.toFloat()
            requireView().findViewById<View>(
                R.id.chatInclud
            ).scaleY = 1.3.toFloat()
            requireView().findViewById<View>(R.id.chatInclud).findViewById<TextView>(R.id.chatTextTab)
                .typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            requireView().findViewById<View>(
                R.id.sysInclud
            ).scaleX = 1.toFloat()
            requireView().findViewById<View>(
                R.id.sysInclud
            ).scaleY = 1.toFloat()
            requireView().findViewById<View>(R.id.sysInclud).findViewById<TextView>(R.id.chatTextTab)
                .typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        // The guard ignores taps on the tab already shown, so re-tapping does not start another
        // reload; the styling below matches the initial chat-tab styling.
        requireView().findViewById<View>(R.id.chatInclud)
            .setOnClickListener { v: View ->
                if (changePage != 2) {
                    changePage = 2
                    changeTool(changePage)
                    v.scaleX = 1.3.toFloat()
                    v.scaleY = 1.3.toFloat()
                    v.findViewById<TextView>(R.id.chatTextTab)
                        .typeface =
                        Typeface.defaultFromStyle(Typeface.BOLD)
                    requireView()
                        .findViewById<View>(R.id.sysInclud)
                        .scaleX = 1.toFloat()
                    requireView()
                        .findViewById<View>(R.id.sysInclud)
                        .scaleY = 1.toFloat()
                    requireView()
                        .findViewById<View>(R.id.sysInclud)
                        .findViewById<TextView>(R.id.chatTextTab)
                        .typeface =
                        Typeface.defaultFromStyle(Typeface.NORMAL)
                }
            }
        // Mirror of the chat header listener: switches to page 1, reloads, and swaps which header
        // is enlarged and bold.
        requireView().findViewById<View>(
            R.id.sysInclud
        ).setOnClickListener { v: View ->
            if (changePage != 1) {
                changePage = 1
                changeTool(changePage)
                v.scaleX = 1.3.toFloat()
                v.scaleY = 1.3.toFloat()
                v.findViewById<TextView>(R.id.chatTextTab)
                    .typeface =
                    Typeface.defaultFromStyle(Typeface.BOLD)
                requireView()
                    .findViewById<View>(R.id.chatInclud)
                    .scaleX = 1.toFloat()
                requireView()
                    .findViewById<View>(R.id.chatInclud)
                    .scaleY = 1.toFloat()
                requireView()
                    .findViewById<View>(
                        R.id.chatInclud
                    )
                    .findViewById<TextView>(R.id.chatTextTab)
                    .typeface =
                    Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }
    }

    /**
     * Reloads the list for sessionType, then rebinds the row click and long-press handlers and
     * rebuilds the popup actions; does nothing if the list layout is not in the view.
     */
    private fun changeTool(sessionType: Int) {
        val listLayout = requireView().findViewById<ConversationListLayout?>(R.id.conversation_chat_list)
        if (listLayout != null) {
            initDefault(sessionType)
            // The two special ids first mark their C2C conversation read up to its last message
            // and then open their own screens; every other id opens the chat screen with the
            // conversation's id and title.
            listLayout.setOnItemClickListener { _, _, messageInfo ->
                when (messageInfo.id) {
                    "dianzan" -> {
                        val conversation = TIMManager.getInstance().getConversation(
                            TIMConversationType.C2C,
                            messageInfo.id
                        )
                        conversation.setReadMessage(conversation.lastMsg, null)
                        DiyMessageListActivity.start(listLayout.context)
                        return@setOnItemClickListener
                    }
                    "access" -> {
                        val conversation = TIMManager.getInstance().getConversation(
                            TIMConversationType.C2C,
                            messageInfo.id
                        )
                        conversation.setReadMessage(conversation.lastMsg, null)
                        VisitorsActivity.start(listLayout.context)
                        return@setOnItemClickListener
                    }
                }
                // Reached only when neither special id matched, because both of those branches
                // return from the lambda.
                JumpUtil.jumpChatActivity(messageInfo.id, messageInfo.title)
            }
            // The menu is anchored at the row's x and its vertical midpoint: a row at y = 200 with
            // height 80 gives y = 240.
            listLayout.setOnItemLongClickListener { view, position, conversationInfo ->
                showItemPopMenu(position, conversationInfo, view.x, view.y + view.height / 2)
            }
            // Runs after each reload so the action list starts again with the pin label.
            initPopMenuAction()
        }
    }

    /**
     * Reloads whichever tab changePage names; initDefault without an argument leaves changePage
     * unchanged. It then binds the same item handlers as changeTool.
     */
    override fun onResume() {
        super.onResume()
        val listLayout = requireView().findViewById<ConversationListLayout?>(R.id.conversation_chat_list)
        if (listLayout != null) {
            initDefault()
            listLayout.setOnItemClickListener { _, _, messageInfo ->
                when (messageInfo.id) {
                    "dianzan" -> {
                        val conversation = TIMManager.getInstance().getConversation(
                            TIMConversationType.C2C,
                            messageInfo.id
                        )
                        conversation.setReadMessage(conversation.lastMsg, null)
                        DiyMessageListActivity.start(listLayout.context)
                        return@setOnItemClickListener
                    }
                    "access" -> {
                        val conversation = TIMManager.getInstance().getConversation(
                            TIMConversationType.C2C,
                            messageInfo.id
                        )
                        conversation.setReadMessage(conversation.lastMsg, null)
                        VisitorsActivity.start(listLayout.context)
                        return@setOnItemClickListener
                    }
                }
                JumpUtil.jumpChatActivity(messageInfo.id, messageInfo.title)
            }
            listLayout.setOnItemLongClickListener { view, position, conversationInfo ->
                showItemPopMenu(position, conversationInfo, view.x, view.y + view.height / 2)
            }
            initPopMenuAction()
        }
    }

    /**
     * Linear scan for an exact string match. The range 1..size with index-1 visits indices 0 to
     * size-1, and an empty list gives an empty range and false. Example: ["a", "b"] with uid "b"
     * returns true on the second pass.
     */
    fun getRelationByUid(dataRelation: ArrayList<String>, uid: String): Boolean {
        for (index in 1..dataRelation.size) {
            if (dataRelation[index-1] == uid) {
                return true
            }
        }
        return false
    }


    /**
     * Each tab's red dot depends only on the two counts from ConversationManagerKit, not on the
     * arguments. A count above 0 shows that tab's dot, and 0 or less hides it. INVISIBLE keeps the
     * dot's space in the layout.
     */
    fun setNewTipsIMG(sessionType: Int, info: ConversationProvider?) {
        val pefCount: Int = ConversationManagerKit.getInstance().chatUnReadCount
        val sysCount: Int = ConversationManagerKit.getInstance().sysUnReadCount
        if (pefCount > 0) {
            requireView().findViewById<View>(
                R.id.chatInclud
            ).findViewById<TextView>(R.id.chatNewChatIMG).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(
                R.id.chatInclud
            ).findViewById<TextView>(R.id.chatNewChatIMG).visibility = View.INVISIBLE
        }
        if (sysCount > 0) {
            requireView().findViewById<View>(
                R.id.sysInclud
            ).findViewById<TextView>(R.id.chatNewChatIMG).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(
                R.id.sysInclud
            ).findViewById<TextView>(R.id.chatNewChatIMG).visibility = View.INVISIBLE
        }
    }

    /**
     * Records the tab, installs a new adapter and starts an async load for changePage. The adapter
     * is bound inside the load callback, while the scroll listener setup and the scroll restore
     * run right away.
     */
    private fun initDefault(sessionType: Int) {
        changePage = sessionType
        var mConversationLayout = requireView().findViewById<ConversationListLayout?>(R.id.conversation_chat_list)

        if (mConversationLayout != null) {
            adapter = ConversationListAdapter()
            mConversationLayout.setAdapter(adapter as IConversationAdapter)
            mConversationLayout.setItemAvatarRadius(100)
            ConversationManagerKit.getInstance()
                    .loadConversation(
                        object : IUIKitCallBack {
                            override fun onSuccess(data: Any) {
                                // The cast throws ClassCastException if loadConversation hands
                                // back anything other than a ConversationProvider.
                                val provider = data as ConversationProvider
                                setNewTipsIMG(changePage, provider)
                                // The empty layout shows when the provider's dataSource is null or
                                // has no items.
                                requireView().findViewById<View>(
                                    R.id.emptyLayout
                                ).setVisibility(if (provider.dataSource.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE)
                                // System tab data goes straight to the adapter. For the chat tab,
                                // the provider is bound only after the order relation list
                                // arrives (if the chat tab is still the one shown), so each
                                // conversation's isOrderRuning is set before its row is drawn.
                                if (changePage == 1) {
                                    adapter.setDataProvider(provider)
                                } else {
                                    // The callback's list is read as uids by getRelationByUid.
                                    // Each conversation whose id appears in it gets isOrderRuning
                                    // true, and every other conversation gets false.
                                    mViewModel?.getOrderRelationList(CallBack.Builder({
                                        it.run {
                                            //按订单关系标记每个会话
                                            for (index in 1 .. provider.dataSource.size) {
                                                val model: ConversationInfo = provider.dataSource.get(index-1) as ConversationInfo
                                                model.isOrderRuning = getRelationByUid(this, model.id);
                                                model.unRead
                                            }
                                            // Binding only while changePage is still 2 drops a
                                            // late result after the user switched to the system
                                            // tab.
                                            if (changePage == 2) adapter.setDataProvider(provider)
                                        }
                                    }))

                                }
                            }

                        // A failed load only shows a toast; no provider is set on the new adapter.
                        override fun onError(module: String, i: Int, errMsg: String) {
                            ToastUtil.toastLongMessage("加载消息失败")
                        }
                    },
                    changePage
                )

            // The list layout's isSelected flag marks that the scroll listener is attached, so
            // repeated reloads add it only once.
            if (!mConversationLayout.isSelected) {
                mConversationLayout.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    // Saves the first visible child's position and top whenever the scroll state
                    // changes; row 12 scrolled 30 px off the top gives lastPosition 12 and
                    // lastOffset -30.
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        val layoutManager: RecyclerView.LayoutManager? =
                            recyclerView.layoutManager
                        if (layoutManager is LinearLayoutManager) {
                            val linearLayoutManager =
                                layoutManager as LinearLayoutManager?
                            val firstItem =
                                linearLayoutManager!!.getChildAt(0)
                            if (firstItem != null) {
                                lastOffset = firstItem.top
                                lastPosition = linearLayoutManager.getPosition(firstItem)
                            }
                        }
                    }
                })
                mConversationLayout.isSelected = true
            }
            // Scrolls back to the saved row and offset. The >= 0 check excludes
            // RecyclerView.NO_POSITION (-1), which getPosition can return.
            val layoutManager: RecyclerView.LayoutManager? =
                mConversationLayout.layoutManager
            if (layoutManager is LinearLayoutManager) {
                if (lastPosition >= 0) {
                    val manager = layoutManager as LinearLayoutManager?
                    manager!!.scrollToPositionWithOffset(lastPosition, lastOffset)
                }
            }
        }
    }

    /**
     * Same load and scroll restore as initDefault(sessionType), but keeps the current changePage;
     * called from onResume.
     */
    private fun initDefault() {
        var mConversationLayout = requireView().findViewById<ConversationListLayout?>(R.id.conversation_chat_list)

            if (mConversationLayout != null) {
                adapter = ConversationListAdapter()
                mConversationLayout.setAdapter(adapter as IConversationAdapter)
                mConversationLayout.setItemAvatarRadius(100)
                ConversationManagerKit.getInstance()
                    .loadConversation(
                        object : IUIKitCallBack {
                            override fun onSuccess(data: Any) {
                                val provider = data as ConversationProvider
                                setNewTipsIMG(changePage, provider)
                                requireView().findViewById<View>(
                                    R.id.emptyLayout
                                ).setVisibility(if (provider.dataSource.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE)
                                // The system tab binds right away; the chat tab waits for the
                                // order relation list.
                                if (changePage == 1) {
                                    adapter.setDataProvider(provider)
                                } else {
                                    mViewModel?.getOrderRelationList(CallBack.Builder({
                                        it.run {
                                            //按订单关系标记每个会话
                                            for (index in 1 .. provider.dataSource.size) {
                                                // Here setDataProvider is called inside the loop
                                                // while the chat tab is still shown. With an empty
                                                // dataSource the loop body never runs, so
                                                // setDataProvider is not called on this path.
                                                val model: ConversationInfo = provider.dataSource.get(index-1) as ConversationInfo
                                                model.isOrderRuning = getRelationByUid(this, model.id);
                                                if (changePage == 2) adapter.setDataProvider(provider)
                                            }
                                        }
                                    }))

                                }
                            }

                            override fun onError(module: String, i: Int, errMsg: String) {
                                ToastUtil.toastLongMessage("加载消息失败")
                            }
                        },
                        changePage
                    )

                // The same one-time guard as in initDefault(sessionType); both versions share the
                // isSelected flag, so whichever runs first attaches the listener.
                if (!mConversationLayout.isSelected) {
                    mConversationLayout.addOnScrollListener(object :
                        RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(
                            recyclerView: RecyclerView,
                            newState: Int
                        ) {
                            super.onScrollStateChanged(recyclerView, newState)
                            val layoutManager: RecyclerView.LayoutManager? =
                                recyclerView.layoutManager
                            if (layoutManager is LinearLayoutManager) {
                                val linearLayoutManager =
                                    layoutManager as LinearLayoutManager?
                                val firstItem =
                                    linearLayoutManager!!.getChildAt(0)
                                if (firstItem != null) {
                                    lastOffset = firstItem.top
                                    lastPosition = linearLayoutManager.getPosition(firstItem)
                                }
                            }
                        }
                    })
                    mConversationLayout.isSelected = true
                }
                val layoutManager: RecyclerView.LayoutManager? =
                    mConversationLayout.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    if (lastPosition >= 0) {
                        val manager = layoutManager as LinearLayoutManager?
                        manager!!.scrollToPositionWithOffset(lastPosition, lastOffset)
                    }
                }
            }

        val conversationList = TIMManager.getInstance().conversationList

        for (conversation in conversationList) {
                    conversation.unreadMessageNum
        }
    }

    /**
     * Builds two actions, pin then delete, and swaps them into mConversationPopActions; a popup
     * row's index maps to this order. Both listeners cast the data to ConversationInfo, which
     * showItemPopMenu passes as the long-pressed conversation.
     */
    private fun initPopMenuAction() {
        val conversationProperties: MutableList<PopMenuAction> = ArrayList()
        var pop = PopMenuAction()
        pop.actionName = resources.getString(
            R.string.chat_to_top
        )
        // Forwards to setConversationTop under either label, pin or unpin; showItemPopMenu only
        // renames this action.
        pop.actionClickListener = object :PopActionClickListener{
            override fun onActionClick(
                position: Int,
                data: Any?
            ) {
                setConversationTop(
                    position,
                    data as ConversationInfo
                )
            }

        }
        conversationProperties.add(pop)

        val conversationDel = PopMenuAction()

        conversationDel.actionClickListener = object :PopActionClickListener{
            override fun onActionClick(
                position: Int,
                data: Any?
            ) {
                deleteConversation(
                    position,
                    data as ConversationInfo
                )
                // The empty layout is recomputed from the current adapter's itemCount right after
                // the delete call returns.
                requireView().findViewById<View>(R.id.emptyLayout).visibility =
                    if (adapter.itemCount == 0) View.VISIBLE else View.INVISIBLE
            }

        }
        conversationDel.actionName = resources.getString(
            R.string.chat_delete
        )

        conversationProperties.add(conversationDel)
        // Clearing and refilling keeps the same list object.
        mConversationPopActions.clear()
        mConversationPopActions.addAll(conversationProperties)
    }

    //    长按会话时弹出的操作菜单
    private fun showItemPopMenu(
        position: Int,
        messageInfo: ConversationInfo?,
        x: Float,
        y: Float
    ) {

        // No popup until initPopMenuAction has filled the action list.
        if (mConversationPopActions.isEmpty()) {
            return
        }
        // Each long press builds a new popup view, list and adapter; the earlier popup window is
        // replaced in the field, not dismissed here.
        val popView: View = LayoutInflater.from(activity).inflate(R.layout.pop_menu_layout, null)
        mConversationPopList = popView.findViewById<ListView>(R.id.pop_menu_list)
        // position1 indexes the action list, while position is the conversation's row and is
        // passed through to the action along with messageInfo. The popup closes after the action
        // runs.
        mConversationPopList?.setOnItemClickListener{ parent, view, position1, id ->
            val action = mConversationPopActions[position1]
            if (action.actionClickListener != null) {
                action.actionClickListener.onActionClick(position, messageInfo)
            }
            if (mConversationPopWindow != null) {
                mConversationPopWindow!!.dismiss()
            }
        }
        // Relabels the pin action to match the conversation: a pinned one shows quit_chat_top, any
        // other shows chat_to_top. Matching by the current label handles both directions, since an
        // earlier popup may have renamed it.
        val size = mConversationPopActions.size
        for (i in 0 until size) {
            val action = mConversationPopActions[i]
            if (messageInfo != null && messageInfo.isTop) {
                if (action.actionName == resources.getString(R.string.chat_to_top)) {
                    action
                        .actionName =
                        resources
                            .getString(R.string.quit_chat_top)
                }
            } else {
                if (action.actionName ==
                    resources.getString(
                        R.string.quit_chat_top
                    )
                ) {
                    action
                        .actionName =
                        resources
                            .getString(R.string.chat_to_top)
                }
            }
        }
        // The adapter is given the shared action list, so the labels set above are the ones drawn.
        mConversationPopAdapter = PopDialogAdapter()
        mConversationPopList?.adapter = mConversationPopAdapter
        mConversationPopAdapter?.setDataSource(mConversationPopActions);

        // x and y are truncated to ints for PopWindowUtil; the returned window is kept so an item
        // click can dismiss it.
        mConversationPopWindow = PopWindowUtil.popupWindow(popView, mView, x.toInt(), y.toInt())
    }

    //    置顶
    private fun setConversationTop(position: Int, conversation: ConversationInfo) {
        // Delegates with both the row position and the conversation to ConversationManagerKit.
        ConversationManagerKit.getInstance().setConversationTop(position, conversation)
    }
    //    删除
    private fun deleteConversation(position: Int, conversation: ConversationInfo) {
        ConversationManagerKit.getInstance().deleteConversation(position, conversation)
    }

    /**
     * Fragment show/hide transactions do not call onResume, so showing the fragment again runs the
     * same reload by hand.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            onResume();
        }
    }

}
