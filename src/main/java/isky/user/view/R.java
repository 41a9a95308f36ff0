package isky.user.view;

public final class R {
    public static final class about_id {
        public static final int topLayout=2131296256;
    }
    public static final class anim {
        public static final int alpha=2130968576;
        public static final int loading=2130968577;
        public static final int menu_popup_enter=2130968578;
        public static final int menu_popup_exit=2130968579;
        public static final int popup_enter=2130968580;
        public static final int popup_exit=2130968581;
    }
    public static final class attr {
    }
    public static final class carpool_detail_id {
        public static final int gvReviews=2131492872;
        public static final int ivPoint=2131492867;
        public static final int layoutHoldOn=2131492874;
        public static final int layoutQQ=2131492875;
        public static final int layoutSendMessage=2131492873;
        public static final int layoutTypeSeparter=2131492877;
        public static final int layoutVOIHoldOn=2131492878;
        public static final int lvCarpool=2131492870;
        public static final int mapLayout=2131492869;
        public static final int overdueLayout=2131492879;
        public static final int reviewSeparate=2131492871;
        public static final int topLayout=2131492864;
        public static final int tvArriveAddr=2131492868;
        public static final int tvLeaveAddr=2131492866;
        public static final int tvNickName=2131492865;
        public static final int tvContactHint=2131492876;
    }
    public static final class carpool_detail_item_id {
        public static final int tvContent=2131361793;
        public static final int tvName=2131361792;
    }
    public static final class carpool_map_id {
        public static final int layoutEnd=2131623938;
        public static final int layoutStart=2131623937;
        public static final int mvCarpool=2131623936;
    }
    public static final class city_list_group_header_id {
        public static final int tvHeader=2131755008;
    }
    public static final class city_list_item_id {
        public static final int tvCity=2131820544;
    }
    public static final class city_list_selector_id {
        public static final int btnClearSearch=2131951618;
        public static final int etSearch=2131951617;
        public static final int lvCities=2131951619;
        public static final int tvTitle=2131951616;
    }
    public static final class city_result_id {
        public static final int lvResults=2131689472;
    }
    public static final class color {
        public static final int black=2131099654;
        public static final int blue=2131099670;
        public static final int brown=2131099659;
        public static final int brownGray=2131099661;
        public static final int dark=2131099655;
        public static final int darkGray=2131099682;
        public static final int darkGrey=2131099669;
        public static final int darkRed=2131099668;
        public static final int deepGray=2131099657;
        public static final int deepGreen=2131099649;
        public static final int deepblack=2131099651;
        public static final int dialog_title_blue=2131099664;
        public static final int eaeaea=2131099667;
        public static final int flash=2131099671;
        public static final int golden=2131099658;
        public static final int grassGreen=2131099648;
        public static final int gray=2131099656;
        public static final int grayBlack=2131099660;
        public static final int graywhite=2131099653;
        public static final int greenBlue=2131099665;
        public static final int half_transparent=2131099672;
        public static final int lightBlue=2131099674;
        public static final int lightGreen=2131099677;
        public static final int lightGrey=2131099680;
        public static final int lightOrange=2131099679;
        public static final int lightPurple=2131099678;
        public static final int lightRed=2131099675;
        public static final int lightYellow=2131099676;
        public static final int mapBlue=2131099666;
        public static final int query_free=2131099681;
        public static final int query_free_sms_title=2131099683;
        public static final int skyblue=2131099650;
        public static final int text_num_gray=2131099663;
        public static final int transparent=2131099662;
        public static final int transparent1=2131099684;
        public static final int voip_interface_text_color=2131099685;
        public static final int white=2131099652;
        public static final int white_half_transparent=2131099673;
    }
    public static final class cross_city_item_id {
        public static final int ivPoint=2132017155;
        public static final int ivType=2132017152;
        public static final int tvArriveAddr=2132017156;
        public static final int tvLeaveAddr=2132017153;
        public static final int tvLeaveDate=2132017154;
        public static final int tvLeaveTime=2132017157;
        public static final int tvRemark=2132017158;
    }
    public static final class date_item_id {
        public static final int tvDate=2132082688;
    }
    public static final class drawable {
        public static final int about_bottom=2130837504;
        public static final int about_logo=2130837505;
        public static final int back_btn_bg=2130837506;
        public static final int back_focus=2130837507;
        public static final int back_normal=2130837508;
        public static final int bg=2130837509;
        public static final int bg_text=2130837510;
        public static final int big_rating_style=2130837511;
        public static final int big_star_selected=2130837512;
        public static final int big_star_unselect=2130837513;
        public static final int black_title_bg=2130837514;
        public static final int blue_bg=2130837515;
        public static final int bottom_corner_bg=2130837516;
        public static final int bound=2130837517;
        public static final int btn_bg=2130837518;
        public static final int btn_nor=2130837519;
        public static final int btn_press=2130837520;
        public static final int call_button_accept=2130837521;
        public static final int call_button_reject=2130837522;
        public static final int call_interface_answer=2130837523;
        public static final int call_interface_background_01=2130837524;
        public static final int call_interface_background_02=2130837525;
        public static final int call_interface_background_03=2130837526;
        public static final int call_interface_background_04=2130837527;
        public static final int call_interface_bg_01=2130837528;
        public static final int call_interface_bg_02=2130837529;
        public static final int call_interface_bg_04=2130837530;
        public static final int call_interface_black_button=2130837531;
        public static final int call_interface_dividing_line=2130837532;
        public static final int call_interface_green_button=2130837533;
        public static final int call_interface_green_button_on=2130837534;
        public static final int call_interface_hands_free=2130837535;
        public static final int call_interface_hands_free_on=2130837536;
        public static final int call_interface_hang_up=2130837537;
        public static final int call_interface_head_portrait=2130837538;
        public static final int call_interface_mute=2130837539;
        public static final int call_interface_mute_on=2130837540;
        public static final int call_interface_non_red_button=2130837541;
        public static final int call_interface_red_button=2130837542;
        public static final int call_interface_red_button_on=2130837543;
        public static final int call_interface_refuse=2130837544;
        public static final int call_type_separate=2130837545;
        public static final int change_user_type_bg=2130837546;
        public static final int city_carpool_detail_separate=2130837547;
        public static final int city_list_item_bg=2130837548;
        public static final int city_select_btn_bg=2130837549;
        public static final int city_select_btn_focus=2130837550;
        public static final int city_select_btn_normal=2130837551;
        public static final int clear_btn_bg=2130837552;
        public static final int clear_btn_focus=2130837553;
        public static final int clear_btn_normal=2130837554;
        public static final int close_btn_bg=2130837555;
        public static final int close_focus=2130837556;
        public static final int close_normal=2130837557;
        public static final int content_layout_bg=2130837558;
        public static final int copyright=2130837559;
        public static final int date_btn_bg=2130837560;
        public static final int day_bg=2130837561;
        public static final int deep_gray_bg=2130837562;
        public static final int default_user_head=2130837563;
        public static final int del_carpool_btn_bg=2130837564;
        public static final int delete_normal=2130837565;
        public static final int delete_selected=2130837566;
        public static final int destation=2130837567;
        public static final int detail_bg=2130837568;
        public static final int detail_bottom_separt=2130837569;
        public static final int detail_content_content_bg=2130837570;
        public static final int detail_content_title_bg=2130837571;
        public static final int detail_title_bg=2130837572;
        public static final int detail_top_deep_separt=2130837573;
        public static final int dialog_btn_bg=2130837574;
        public static final int dialog_btn_normal=2130837575;
        public static final int dialog_content_bg=2130837576;
        public static final int dialog_title_bg=2130837577;
        public static final int dialog_title_icon=2130837578;
        public static final int driver_checked=2130837579;
        public static final int driver_entry=2130837580;
        public static final int driver_type=2130837581;
        public static final int driver_unchecked=2130837582;
        public static final int drop_point=2130837583;
        public static final int dropdown_focus=2130837584;
        public static final int dropdown_normal=2130837585;
        public static final int duration_selected=2130837586;
        public static final int duration_type=2130837587;
        public static final int duration_type_bg=2130837588;
        public static final int duration_unselected=2130837589;
        public static final int edit_btn_focus=2130837590;
        public static final int edit_btn_normal=2130837591;
        public static final int edittext_bg=2130837592;
        public static final int edittext_focus_bg=2130837593;
        public static final int edittext_normal_bg=2130837594;
        public static final int email_register_bg=2130837595;
        public static final int email_register_btn_focus=2130837596;
        public static final int email_register_btn_normal=2130837597;
        public static final int email_register_pwd_error_hint=2130837598;
        public static final int email_register_validate_false=2130837599;
        public static final int email_register_validate_true=2130837600;
        public static final int end_point=2130837601;
        public static final int female_default_head=2130837602;
        public static final int finished=2130837603;
        public static final int focus=2130837604;
        public static final int forget_pwd=2130837605;
        public static final int free_publish_btn_bg=2130837606;
        public static final int free_publish_btn_focus=2130837607;
        public static final int free_publish_btn_normal=2130837608;
        public static final int free_use_focus=2130837609;
        public static final int free_use_normal=2130837610;
        public static final int free_view_btn_bg=2130837611;
        public static final int gray_bg=2130837612;
        public static final int green_bg=2130837613;
        public static final int head_bg=2130837614;
        public static final int head_spit_line=2130837615;
        public static final int header_button_select=2130837616;
        public static final int help_finish_btn_bg=2130837617;
        public static final int help_finish_btn_focus=2130837618;
        public static final int help_finish_btn_normal=2130837619;
        public static final int help_input_mobile_num=2130837620;
        public static final int help_mobile_safe=2130837621;
        public static final int help_next_btn_bg=2130837622;
        public static final int help_next_btn_focus=2130837623;
        public static final int help_next_btn_normal=2130837624;
        public static final int help_suite_result=2130837625;
        public static final int history_item_bg=2130837626;
        public static final int horizontal_bg=2130837627;
        public static final int ic_launcher=2130837628;
        public static final int ic_menu_refresh=2130837629;
        public static final int icon=2130837630;
        public static final int icon_call_small=2130837631;
        public static final int icon_incoming_samll=2130837632;
        public static final int icon_missed_small=2130837633;
        public static final int inner_item_bg=2130837634;
        public static final int input_box=2130837635;
        public static final int isfinished=2130837636;
        public static final int layout_bg=2130837637;
        public static final int leave_date_bg=2130837638;
        public static final int leave_place=2130837639;
        public static final int leave_seat_num=2130837640;
        public static final int leave_second=2130837641;
        public static final int leave_time=2130837642;
        public static final int leave_time_bg=2130837643;
        public static final int left_btn_bg=2130837644;
        public static final int left_btn_focus=2130837645;
        public static final int left_btn_normal=2130837646;
        public static final int line=2130837647;
        public static final int load_own_carpool_btn_bg=2130837648;
        public static final int loading1=2130837649;
        public static final int loading10=2130837650;
        public static final int loading11=2130837651;
        public static final int loading12=2130837652;
        public static final int loading2=2130837653;
        public static final int loading3=2130837654;
        public static final int loading4=2130837655;
        public static final int loading5=2130837656;
        public static final int loading6=2130837657;
        public static final int loading7=2130837658;
        public static final int loading8=2130837659;
        public static final int loading9=2130837660;
        public static final int location_btn_bg=2130837661;
        public static final int location_focus=2130837662;
        public static final int location_icon=2130837663;
        public static final int location_normal=2130837664;
        public static final int location_separator=2130837665;
        public static final int login_title_text=2130837666;
        public static final int logo=2130837667;
        public static final int mail_bg=2130837668;
        public static final int mail_bg_focus=2130837669;
        public static final int mail_bg_normal=2130837670;
        public static final int mail_ico=2130837671;
        public static final int main_bottom_bg=2130837672;
        public static final int main_publish_btn_bg=2130837673;
        public static final int man_default_head=2130837674;
        public static final int manager_confirm_btn_bg=2130837675;
        public static final int manager_confirm_btn_focus=2130837676;
        public static final int manager_confirm_btn_normal=2130837677;
        public static final int map_bg=2130837678;
        public static final int map_btn_bg=2130837679;
        public static final int map_btn_focus=2130837680;
        public static final int map_btn_normal=2130837681;
        public static final int menu_btn_bg=2130837682;
        public static final int menu_btn_focus=2130837683;
        public static final int menu_btn_normal=2130837684;
        public static final int menu_focus_bg=2130837685;
        public static final int menu_focus_btn_bg=2130837686;
        public static final int message_btn_bg=2130837687;
        public static final int middle_btn_bg=2130837688;
        public static final int middle_btn_focus=2130837689;
        public static final int middle_btn_normal=2130837690;
        public static final int mobile_icon=2130837691;
        public static final int mobile_name_speartor=2130837692;
        public static final int mobile_num=2130837693;
        public static final int mobile_register_get_validate_code=2130837694;
        public static final int mobile_register_title_text=2130837695;
        public static final int modify_pwd_btn_bg=2130837696;
        public static final int modify_pwd_btn_focus=2130837697;
        public static final int modify_pwd_btn_normal=2130837698;
        public static final int navigation_bar_bg_pressed=2130837699;
        public static final int navigation_bar_element=2130837700;
        public static final int navigation_bar_help_icon=2130837701;
        public static final int navigation_bar_icon_back=2130837702;
        public static final int navigation_bg=2130837703;
        public static final int nei_btn_bg=2130837704;
        public static final int nei_btn_focus=2130837705;
        public static final int nei_btn_normal=2130837706;
        public static final int nei_switch_type_bg=2130837707;
        public static final int nei_title_type=2130837708;
        public static final int nei_title_type_bottom=2130837709;
        public static final int nei_user_btn_bg=2130837710;
        public static final int nei_user_btn_focus=2130837711;
        public static final int nei_user_btn_normal=2130837712;
        public static final int new_city_list_item_bg=2130837713;
        public static final int next_btn_bg=2130837714;
        public static final int next_btn_focus=2130837715;
        public static final int next_btn_normal=2130837716;
        public static final int nick_name=2130837717;
        public static final int no_search_handle_btn_focus=2130837718;
        public static final int no_search_handle_btn_normal=2130837719;
        public static final int no_search_handler_btn_bg=2130837720;
        public static final int normal=2130837721;
        public static final int once_selected=2130837722;
        public static final int once_unselected=2130837723;
        public static final int one_way=2130837724;
        public static final int overdue=2130837725;
        public static final int own_carpool_btn_focus=2130837726;
        public static final int own_carpool_btn_normal=2130837727;
        public static final int own_carpool_num=2130837728;
        public static final int own_login_return_btn_bg=2130837729;
        public static final int own_spinner_style=2130837730;
        public static final int passenger_checked=2130837731;
        public static final int passenger_entry=2130837732;
        public static final int passenger_num=2130837733;
        public static final int passenger_type=2130837734;
        public static final int passenger_unchecked=2130837735;
        public static final int pb_bg=2130837736;
        public static final int pb_curr=2130837737;
        public static final int pb_style=2130837738;
        public static final int person_info_bg=2130837739;
        public static final int person_publish_btn_bg=2130837740;
        public static final int pin_venue=2130837741;
        public static final int popup_bg=2130837742;
        public static final int publish_bottom_bg=2130837743;
        public static final int publish_btn_focus=2130837744;
        public static final int publish_btn_normal=2130837745;
        public static final int publish_carpool_focus=2130837746;
        public static final int publish_carpool_normal=2130837747;
        public static final int publish_success_handle_btn_bg=2130837748;
        public static final int publish_success_handle_btn_focus=2130837749;
        public static final int publish_success_handle_btn_normal=2130837750;
        public static final int qq=2130837751;
        public static final int recommend=2130837752;
        public static final int remark=2130837753;
        public static final int republish_btn_bg=2130837754;
        public static final int republish_focus=2130837755;
        public static final int republish_normal=2130837756;
        public static final int review_btn_bg=2130837757;
        public static final int review_item_bg=2130837758;
        public static final int right_btn_bg=2130837759;
        public static final int right_btn_focus=2130837760;
        public static final int right_btn_normal=2130837761;
        public static final int route_search_btn_bg=2130837762;
        public static final int route_search_focus=2130837763;
        public static final int route_search_normal=2130837764;
        public static final int search_driver_btn_bg=2130837765;
        public static final int search_driver_focus=2130837766;
        public static final int search_driver_normal=2130837767;
        public static final int search_edittext_bg=2130837768;
        public static final int search_edittext_focus=2130837769;
        public static final int search_edittext_normal=2130837770;
        public static final int search_item_bg=2130837771;
        public static final int search_layout_bg=2130837772;
        public static final int search_mobile_prompt=2130837773;
        public static final int search_passenger_btn_bg=2130837774;
        public static final int search_passenger_focus=2130837775;
        public static final int search_passenger_normal=2130837776;
        public static final int search_result_bg=2130837777;
        public static final int search_text_prompt=2130837778;
        public static final int select_button=2130837779;
        public static final int select_duration_type=2130837780;
        public static final int select_item=2130837781;
        public static final int select_leave_date=2130837782;
        public static final int sended_validate_code=2130837783;
        public static final int set_pwd_btn_bg=2130837784;
        public static final int set_pwd_btn_focus=2130837785;
        public static final int set_pwd_btn_normal=2130837786;
        public static final int sex_checkbox_bg=2130837787;
        public static final int sex_checkbox_checked=2130837788;
        public static final int sex_checkbox_unchecked=2130837789;
        public static final int small_logo=2130837790;
        public static final int speak_btn_bg=2130837791;
        public static final int special_text_normal_bg=2130837792;
        public static final int splash=2130837793;
        public static final int split_fee=2130837794;
        public static final int spy_bg=2130837795;
        public static final int start_point=2130837796;
        public static final int status_green=2130837797;
        public static final int status_level=2130837798;
        public static final int status_offline=2130837799;
        public static final int status_orange=2130837800;
        public static final int status_red=2130837801;
        public static final int successed=2130837802;
        public static final int suite_edit=2130837803;
        public static final int suite_handle_btn_bg=2130837804;
        public static final int suite_handle_btn_focus=2130837805;
        public static final int suite_handle_btn_normal=2130837806;
        public static final int suite_layout_bg=2130837807;
        public static final int suite_prompt=2130837808;
        public static final int suite_publish=2130837809;
        public static final int suite_search=2130837810;
        public static final int switch_prompt=2130837811;
        public static final int system_message_bg=2130837812;
        public static final int system_message_separt=2130837813;
        public static final int talk_mic_normal=2130837814;
        public static final int talk_mic_pressed=2130837815;
        public static final int tel_bg=2130837816;
        public static final int tel_bg_focus=2130837817;
        public static final int tel_bg_normal=2130837818;
        public static final int tel_btn_bg=2130837819;
        public static final int tel_btn_focus=2130837820;
        public static final int tel_ico=2130837821;
        public static final int title_back_btn_bg=2130837822;
        public static final int title_back_btn_focus=2130837823;
        public static final int title_back_btn_normal=2130837824;
        public static final int title_background=2130837825;
        public static final int title_edit_btn_bg=2130837826;
        public static final int title_publish_btn_bg=2130837827;
        public static final int title_publish_btn_focus=2130837828;
        public static final int title_publish_btn_normal=2130837829;
        public static final int title_review_btn_focus=2130837830;
        public static final int title_review_btn_normal=2130837831;
        public static final int title_search_btn_bg=2130837832;
        public static final int title_search_btn_focus=2130837833;
        public static final int title_search_btn_normal=2130837834;
        public static final int title_separtor=2130837835;
        public static final int top_button_back=2130837836;
        public static final int top_button_back_normal=2130837837;
        public static final int top_button_back_pressed=2130837838;
        public static final int top_button_help_normal=2130837839;
        public static final int top_button_help_pressed=2130837840;
        public static final int top_button_help_selector=2130837841;
        public static final int type_bg=2130837842;
        public static final int un_read_carpool_bg=2130837843;
        public static final int un_read_image=2130837844;
        public static final int update_carpool_bg=2130837845;
        public static final int update_carpool_focus=2130837846;
        public static final int update_carpool_normal=2130837847;
        public static final int user_feed_title=2130837848;
        public static final int user_info_bg=2130837849;
        public static final int user_type=2130837850;
        public static final int user_type_prompt=2130837851;
        public static final int userfeed_separator=2130837852;
        public static final int validate_edittext_bg=2130837853;
        public static final int validate_edittext_focus=2130837854;
        public static final int validate_edittext_normal=2130837855;
        public static final int validate_error=2130837856;
        public static final int vertical_bg=2130837857;
        public static final int web_link=2130837858;
        public static final int white_bg=2130837859;
        public static final int white_black_bg=2130837860;
        public static final int white_garden_bg=2130837861;
        public static final int whole_bg=2130837862;
    }
    public static final class driver_inner_id {
        public static final int layout=2131427328;
        public static final int tvQQ=2131427329;
    }
    public static final class help_id {
        public static final int btnEntryMain=2132148250;
        public static final int confiditionLayout=2132148237;
        public static final int etArriveAddr=2132148234;
        public static final int etArriveAddrLayout=2132148232;
        public static final int etLeaveAddr=2132148231;
        public static final int etLeaveAddrLayout=2132148229;
        public static final int etMobileNum=2132148249;
        public static final int etNickName=2132148247;
        public static final int inputAddr=2132148227;
        public static final int ivDropDown=2132148243;
        public static final int ivPoint=2132148240;
        public static final int ivPrompt=2132148236;
        public static final int ivRegisterTitle=2132148245;
        public static final int ivType=2132148238;
        public static final int mobileNumLayout=2132148248;
        public static final int mvSearch=2132148251;
        public static final int petNameLayout=2132148246;
        public static final int registerLayout=2132148244;
        public static final int root_layout=2132148224;
        public static final int searchResult=2132148235;
        public static final int titleLayout=2132148226;
        public static final int tvArriveAddr=2132148241;
        public static final int tvEndCity=2132148233;
        public static final int tvLeaveAddr=2132148239;
        public static final int tvPrompt=2132148242;
        public static final int tvStartCity=2132148230;
        public static final int tvType=2132148228;
        public static final int userStatusSelector=2132148225;
    }
    public static final class history_item_id {
        public static final int tvAddr=2132213760;
    }
    public static final class id {
        public static final int btnUnReadInfoCount=2132279311;
        public static final int ivHead=2132279312;
        public static final int layout_call_audio=2132279303;
        public static final int layout_call_reject=2132279307;
        public static final int layout_callin_accept=2132279309;
        public static final int layout_callin_bottom=2132279302;
        public static final int layout_callin_cancel=2132279308;
        public static final int layout_callin_dev=2132279300;
        public static final int layout_callin_divid=2132279304;
        public static final int layout_callin_duration=2132279299;
        public static final int layout_callin_handfree=2132279306;
        public static final int layout_callin_mute=2132279305;
        public static final int layout_callin_name=2132279297;
        public static final int layout_callin_number=2132279298;
        public static final int layout_callin_photo=2132279301;
        public static final int layout_callin_top=2132279296;
        public static final int menuLayout=2132279315;
        public static final int mvSearch=2132279316;
        public static final int root_layout=2132279310;
        public static final int tvLocation=2132279314;
        public static final int tvPetName=2132279313;
        public static final int webView=2132279317;
    }
    public static final class layout {
        public static final int about=2130903040;
        public static final int carpool_detail_item=2130903041;
        public static final int carpool_info_detail=2130903042;
        public static final int carpool_map=2130903043;
        public static final int city_dropdown_list=2130903044;
        public static final int city_list_group_header=2130903045;
        public static final int city_list_item=2130903046;
        public static final int city_list_selector=2130903047;
        public static final int city_load_info=2130903048;
        public static final int cross_city_item=2130903049;
        public static final int date_item=2130903050;
        public static final int help=2130903051;
        public static final int history_item=2130903052;
        public static final int index=2130903053;
        public static final int layout_call_interface=2130903054;
        public static final int layout_callin=2130903055;
        public static final int list_addr_item=2130903056;
        public static final int list_city_item=2130903057;
        public static final int loading_data_dialog=2130903058;
        public static final int location_search_result_item=2130903059;
        public static final int login=2130903060;
        public static final int main=2130903061;
        public static final int menu_item=2130903062;
        public static final int menu_popup=2130903063;
        public static final int mobile_num_validate=2130903064;
        public static final int mobile_register=2130903065;
        public static final int modify_pwd=2130903066;
        public static final int more_carpool_layout=2130903067;
        public static final int nei_inner_item=2130903068;
        public static final int nei_inner_result=2130903069;
        public static final int nei_outside_result=2130903070;
        public static final int nei_result=2130903071;
        public static final int nei_type_select_dialog=2130903072;
        public static final int nei_user_item=2130903073;
        public static final int nei_users=2130903074;
        public static final int nei_users_detail_info=2130903075;
        public static final int open_city_item=2130903076;
        public static final int own_carpool_info=2130903077;
        public static final int own_carpool_item=2130903078;
        public static final int own_dialog=2130903079;
        public static final int own_dropdown_list=2130903080;
        public static final int period_item=2130903081;
        public static final int popuitems=2130903082;
        public static final int popup_animation=2130903083;
        public static final int popwindow=2130903084;
        public static final int progress_loading=2130903085;
        public static final int publish=2130903086;
        public static final int publish_free=2130903087;
        public static final int publish_success=2130903088;
        public static final int review_dialog=2130903089;
        public static final int review_item=2130903090;
        public static final int route_search=2130903091;
        public static final int save_carpool_info=2130903092;
        public static final int search_prompt_handle=2130903093;
        public static final int search_result=2130903094;
        public static final int sina_login=2130903095;
        public static final int single_carpool_info=2130903096;
        public static final int suite_inner_item=2130903097;
        public static final int suite_outside_item=2130903098;
        public static final int suite_prompt_handle_item=2130903099;
        public static final int suite_result=2130903100;
        public static final int switch_account=2130903101;
        public static final int time_selector=2130903102;
        public static final int update=2130903103;
        public static final int update_carpool=2130903104;
        public static final int update_person_info=2130903105;
        public static final int user_feedback=2130903106;
        public static final int week_item=2130903107;
    }
    public static final class list_addr_item_id {
        public static final int tvLocationAddr=2132344833;
        public static final int tvLocationName=2132344832;
    }
    public static final class list_city_item_id {
        public static final int tvCity=2132410368;
    }
    public static final class loading_data_dialog_id {
        public static final int btnCancel=2132475908;
        public static final int btnRefresh=2132475907;
        public static final int pbLoad=2132475905;
        public static final int tvPrompt=2132475906;
        public static final int tvTitle=2132475904;
    }
    public static final class location_search_result_item_id {
        public static final int tvLocation=2132541440;
    }
    public static final class login_id {
        public static final int btnLogin=2132606983;
        public static final int ckbShowPwd=2132606982;
        public static final int etLoginPwd=2132606980;
        public static final int etMobileNum=2132606978;
        public static final int ivMobilePoint=2132606979;
        public static final int ivSetPwdPoint=2132606981;
        public static final int root_layout=2132606976;
        public static final int tvTitle=2132606977;
    }
    public static final class lvTypes_item_id {
        public static final int ivPoint=2133917696;
        public static final int separationLayout=2133917698;
        public static final int tvType=2133917697;
    }
    public static final class menu_item_id {
        public static final int tvMenu=2132738048;
    }
    public static final class menu_popup_id {
        public static final int lvMenus=2132803584;
    }
    public static final class mobile_num_validate_id {
        public static final int btnFinish=2132672526;
        public static final int btnGetValidateCode=2132672519;
        public static final int btnNext=2132672524;
        public static final int ckbShowPwd=2132672522;
        public static final int etLoginPwd=2132672520;
        public static final int etValidateCode=2132672517;
        public static final int ivSetPwdPoint=2132672521;
        public static final int ivValidateCode=2132672518;
        public static final int root_layout=2132672513;
        public static final int setPwdLayout=2132672512;
        public static final int setPwdLayoutNavigation=2132672525;
        public static final int tvMobileNum=2132672515;
        public static final int tvTitle=2132672514;
        public static final int validateCodeLayout=2132672516;
        public static final int validateLayoutNavigation=2132672523;
    }
    public static final class mobile_register_id {
        public static final int btnGetValidateCode=2132869128;
        public static final int btnLeaveTime=2132869129;
        public static final int etLoginId=2132869123;
        public static final int etLoginPwd=2132869132;
        public static final int etValidateCode=2132869126;
        public static final int ivLoginId=2132869124;
        public static final int ivLoginPwd=2132869133;
        public static final int ivLoginPwdHint=2132869134;
        public static final int ivValidateCode=2132869127;
        public static final int ivValidateHint=2132869130;
        public static final int loginIdLayout=2132869121;
        public static final int loginPwdLayout=2132869131;
        public static final int root_layout=2132869120;
        public static final int tvLoginId=2132869122;
        public static final int validateCodeLayout=2132869125;
    }
    public static final class modity_pwd_id {
        public static final int btnCancel=2132934661;
        public static final int btnSave=2132934662;
        public static final int etNewPwd=2132934660;
        public static final int etOriginalPwd=2132934658;
        public static final int newPwdLayout=2132934659;
        public static final int originalPwdLayout=2132934657;
        public static final int tvTitle=2132934656;
    }
    public static final class nei_inner_item_id {
        public static final int arriveAddrLayout=2133000195;
        public static final int ivPoint=2133000196;
        public static final int ivType=2133000192;
        public static final int tvArriveAddr=2133000197;
        public static final int tvLeaveAddr=2133000193;
        public static final int tvLeaveDate=2133000194;
        public static final int tvLeaveTime=2133000198;
        public static final int tvRoute=2133000199;
        public static final int tvStartDistance=2133000200;
    }
    public static final class nei_inner_result_id {
        public static final int lvInners=2133065728;
    }
    public static final class nei_outside_result_id {
        public static final int lvOutsides=2133131264;
    }
    public static final class nei_result_id {
        public static final int btnPublish=2131558400;
        public static final int btnSearch=2131558403;
        public static final int innerBottomLayout=2131558404;
        public static final int outsideBottomLayout=2131558405;
        public static final int root_layout=2131558401;
        public static final int tvTitle=2131558402;
        public static final int viewPager=2131558406;
    }
    public static final class nei_type_select_dialog_id {
        public static final int btnAll=2133196802;
        public static final int btnCancel=2133196804;
        public static final int btnConfirm=2133196803;
        public static final int btnFemale=2133196801;
        public static final int btnMan=2133196800;
    }
    public static final class nei_user_detail_id {
        public static final int ivHead=2133458944;
        public static final int lvCarpools=2133458948;
        public static final int tvCarpoolInfo=2133458947;
        public static final int tvDistance=2133458946;
        public static final int tvNickName=2133458945;
    }
    public static final class nei_user_item_id {
        public static final int ivHead=2133262336;
        public static final int ivInnerPoint=2133262340;
        public static final int tvArrivePlace=2133262341;
        public static final int tvDistance=2133262338;
        public static final int tvLeavePlace=2133262339;
        public static final int tvNickName=2133262337;
    }
    public static final class nei_users_id {
        public static final int lvUsers=2133393408;
    }
    public static final class open_city_item_id {
        public static final int tvCityName=2133524480;
    }
    public static final class own_carpool_id {
        public static final int single=2133655552;
    }
    public static final class own_carpool_info_id {
        public static final int btnManager=2133590018;
        public static final int btnRefresh=2133590024;
        public static final int emptyLayout=2133590029;
        public static final int handleLayout=2133590026;
        public static final int ivEdit=2133590030;
        public static final int ivPublish=2133590032;
        public static final int ivRecommend=2133590022;
        public static final int ivSearch=2133590031;
        public static final int loadLayout=2133590020;
        public static final int lvCarpools=2133590019;
        public static final int lvResults=2133590025;
        public static final int pbLoad=2133590021;
        public static final int root_layout=2133590016;
        public static final int tvFinishCarpool=2133590027;
        public static final int tvLoadPrompt=2133590023;
        public static final int tvNoSuch=2133590028;
        public static final int tvTitle=2133590017;
    }
    public static final class own_carpool_item_id {
        public static final int arriveLayout=2133721093;
        public static final int btnDel=2133721099;
        public static final int btnSearchResult=2133721102;
        public static final int btnUnRead=2133721103;
        public static final int contentLayout=2133721089;
        public static final int ivDropDown=2133721105;
        public static final int ivIsBound=2133721094;
        public static final int ivPrompt=2133721100;
        public static final int ivState=2133721104;
        public static final int ivType=2133721090;
        public static final int parentLayout=2133721088;
        public static final int resultLayout=2133721101;
        public static final int tvArriveAddr=2133721095;
        public static final int tvLeaveAddr=2133721091;
        public static final int tvLeaveDate=2133721092;
        public static final int tvLeaveTime=2133721096;
        public static final int tvWayInfo=2133721097;
        public static final int updateLayout=2133721098;
    }
    public static final class own_dialog_id {
        public static final int btnCancel=2133786627;
        public static final int btnConfirm=2133786626;
        public static final int tvContent=2133786625;
        public static final int tvTitle=2133786624;
    }
    public static final class period_item_id {
        public static final int tvFriday=2133852160;
    }
    public static final class popup_id {
        public static final int lvTypes=2133983232;
    }
    public static final class progress_loading_id {
        public static final int pbLoad=2134048768;
        public static final int tvPrompt=2134048769;
    }
    public static final class publish_free_id {
        public static final int ivPrompt=2134179840;
        public static final int publishLayout=2134179843;
        public static final int tvPrompt=2134179842;
        public static final int tvPromptTitle=2134179841;
    }
    public static final class publish_id {
        public static final int arriveLayout=2134114313;
        public static final int bottomLayout=2134114327;
        public static final int driverBottomLayout=2134114305;
        public static final int etArriveAddr=2134114316;
        public static final int etArriveAddrLayout=2134114314;
        public static final int etFeeShare=2134114324;
        public static final int etLeaveAddr=2134114311;
        public static final int etLeaveAddrLayout=2134114309;
        public static final int etNum=2134114322;
        public static final int etRemark=2134114326;
        public static final int feeShareLayout=2134114323;
        public static final int ivPrompt=2134114307;
        public static final int ivTitle=2134114321;
        public static final int leaveLayout=2134114308;
        public static final int numLayout=2134114320;
        public static final int passengerBottomlayout=2134114306;
        public static final int pbEndSearch=2134114317;
        public static final int pbStartSearch=2134114312;
        public static final int remarkLayout=2134114325;
        public static final int root_layout=2134114304;
        public static final int tvDate=2134114318;
        public static final int tvEndCity=2134114315;
        public static final int tvLeaveTime=2134114319;
        public static final int tvStartCity=2134114310;
    }
    public static final class publish_success_id {
        public static final int btnFinish=2134245378;
        public static final int ckbSina=2134245376;
        public static final int ckbVip=2134245377;
    }
    public static final class raw {
        public static final int config=2131034112;
        public static final int pinke=2131034113;
    }
    public static final class review_dialog_id {
        public static final int btnCancel=2134310915;
        public static final int btnCommit=2134310914;
        public static final int etReview=2134310913;
        public static final int rbGrade=2134310912;
    }
    public static final class review_item_id {
        public static final int tvReview=2134376448;
    }
    public static final class route_search_id {
        public static final int etArriveAddr=2133327878;
        public static final int etArriveAddrLayout=2133327876;
        public static final int etLeaveAddr=2133327875;
        public static final int etLeaveAddrLayout=2133327873;
        public static final int root_layout=2133327872;
        public static final int tvEndCity=2133327877;
        public static final int tvStartCity=2133327874;
    }
    public static final class save_item_id {
        public static final int ivOverdue=2134441989;
        public static final int ivPoint=2134441986;
        public static final int ivType=2134441984;
        public static final int tvArriveAddr=2134441987;
        public static final int tvContent=2134441988;
        public static final int tvLeaveAddr=2134441985;
    }
    public static final class search_prompt_id {
        public static final int btnHandler=2134507520;
    }
    public static final class search_result_id {
        public static final int lvResults=2131886081;
        public static final int root_layout=2131886080;
    }
    public static final class string {
        public static final int IOException=2131165188;
        public static final int MalformedURLException=2131165187;
        public static final int Prompt=2131165192;
        public static final int QQContact=2131165323;
        public static final int QQContactHint=2131165200;
        public static final int QQDialogHint=2131165201;
        public static final int QQNum=2131165318;
        public static final int Toast_phone_empty_text=2131165469;
        public static final int about=2131165406;
        public static final int account=2131165235;
        public static final int account_validate=2131165388;
        public static final int address_hint=2131165335;
        public static final int app_name=2131165184;
        public static final int app_title_person_info=2131165465;
        public static final int appid_empty=2131165446;
        public static final int arrive_place=2131165293;
        public static final int avg_fee=2131165306;
        public static final int avg_hour=2131165307;
        public static final int back=2131165380;
        public static final int baseInfo=2131165288;
        public static final int call=2131165317;
        public static final int call_out_mobile_num=2131165480;
        public static final int cancel=2131165194;
        public static final int carColor=2131165278;
        public static final int carNum=2131165279;
        public static final int carNum_fill=2131165322;
        public static final int carType=2131165276;
        public static final int carType_fill=2131165321;
        public static final int carpool_num=2131165393;
        public static final int carpool_type=2131165482;
        public static final int carpool_type_fill=2131165319;
        public static final int chinese_spell_app_name=2131165185;
        public static final int city=2131165261;
        public static final int cityNormal=2131165258;
        public static final int city_search_hint=2131165375;
        public static final int city_selector=2131165372;
        public static final int commit=2131165417;
        public static final int complete=2131165337;
        public static final int config_error_text=2131165420;
        public static final int confirm=2131165247;
        public static final int confirmExit=2131165211;
        public static final int contact_prompt_black=2131165415;
        public static final int contact_prompt_gray=2131165416;
        public static final int converstaionPrompt=2131165210;
        public static final int corssDetail=2131165260;
        public static final int crossFeeShare=2131165301;
        public static final int currCity=2131165291;
        public static final int customQQ=2131165410;
        public static final int dataLoadFailed=2131165213;
        public static final int dataLoadTimeOut=2131165215;
        public static final int dataLoading=2131165212;
        public static final int data_load_failed=2131165363;
        public static final int data_load_timeout=2131165365;
        public static final int data_loading=2131165362;
        public static final int default_leave_time=2131165283;
        public static final int destination=2131165264;
        public static final int destinationCity=2131165297;
        public static final int destinationCityHint=2131165298;
        public static final int destinationHint=2131165265;
        public static final int detail_declareTime=2131165325;
        public static final int detail_feeShare=2131165326;
        public static final int detail_leaveSeat=2131165327;
        public static final int detail_leaveTime=2131165328;
        public static final int detail_passengerNum=2131165329;
        public static final int detail_route=2131165324;
        public static final int dialog_btn=2131165463;
        public static final int dialog_message_text=2131165477;
        public static final int driver=2131165267;
        public static final int driverSearchPassenger=2131165204;
        public static final int driver_carpool_type=2131165391;
        public static final int edit_input_empty=2131165441;
        public static final int emailNewPwdHint=2131165254;
        public static final int empty_suite_result=2131165377;
        public static final int errstrtoint=2131165271;
        public static final int executeException=2131165225;
        public static final int feeShare=2131165272;
        public static final int female=2131165230;
        public static final int finish=2131165386;
        public static final int finished=2131165418;
        public static final int freeRegister=2131165222;
        public static final int freeRegisterAndUser=2131165233;
        public static final int free_handle=2131165330;
        public static final int friday=2131165402;
        public static final int from=2131165333;
        public static final int get=2131165381;
        public static final int getCode=2131165241;
        public static final int getPwd=2131165217;
        public static final int getPwdException=2131165256;
        public static final int get_validate_code_hint=2131165379;
        public static final int handlerTimeOut=2131165189;
        public static final int havedMemberLogin=2131165238;
        public static final int haved_account_login=2131165389;
        public static final int help_title_text=2131165476;
        public static final int hot=2131165374;
        public static final int hot_city=2131165373;
        public static final int idea_prompt_black=2131165413;
        public static final int idea_prompt_gray=2131165414;
        public static final int inputFee=2131165273;
        public static final int inputHint=2131165277;
        public static final int input_destination_hint=2131165331;
        public static final int input_info_title=2131165464;
        public static final int lastFourNum=2131165280;
        public static final int leave=2131165262;
        public static final int leaveCity=2131165295;
        public static final int leaveCityHint=2131165296;
        public static final int leaveDate=2131165299;
        public static final int leaveHint=2131165263;
        public static final int leave_hour=2131165294;
        public static final int leave_once=2131165397;
        public static final int leave_period=2131165396;
        public static final int leave_place=2131165292;
        public static final int loadCapoolDetailFailed=2131165206;
        public static final int loadingCarpoolDetailInfo=2131165203;
        public static final int log_regist_failed_text=2131165478;
        public static final int log_regist_success_text=2131165479;
        public static final int login=2131165218;
        public static final int loginContactPrompt=2131165202;
        public static final int loginInfoError=2131165224;
        public static final int loginOrRegister=2131165191;
        public static final int loginPwd=2131165220;
        public static final int loginPwdHint=2131165221;
        public static final int loginStr=2131165234;
        public static final int loginSuccess=2131165223;
        public static final int login_pwd=2131165383;
        public static final int logining=2131165190;
        public static final int main_account_empty=2131165444;
        public static final int main_account_hint_text=2131165456;
        public static final int main_account_title_text=2131165450;
        public static final int main_token_empty=2131165445;
        public static final int main_token_hint_text=2131165457;
        public static final int main_token_title_text=2131165451;
        public static final int man=2131165229;
        public static final int map=2131165287;
        public static final int menu=2131165354;
        public static final int messageValidateCode=2131165382;
        public static final int mobileContactHint=2131165199;
        public static final int mobileLogin=2131165196;
        public static final int mobileNumHint=2131165219;
        public static final int mobile_num=2131165308;
        public static final int mobile_num_title=2131165378;
        public static final int modify_pwd=2131165343;
        public static final int monday=2131165398;
        public static final int nei_inner_route=2131165358;
        public static final int nei_outside_route=2131165359;
        public static final int nei_route=2131165352;
        public static final int nei_search=2131165339;
        public static final int nei_user=2131165357;
        public static final int network_dial_number_format=2131165442;
        public static final int newPwdSuccessHint=2131165251;
        public static final int new_pwd=2131165346;
        public static final int new_pwd_confirm=2131165348;
        public static final int new_pwd_confirm_hint=2131165349;
        public static final int new_pwd_hint=2131165347;
        public static final int next=2131165336;
        public static final int next_btn_text=2131165462;
        public static final int nick_name=2131165309;
        public static final int nick_name_hint=2131165310;
        public static final int nickname_empty=2131165447;
        public static final int noFinish=2131165419;
        public static final int noNetWorkLink=2131165214;
        public static final int noReceiveCodeMsg=2131165245;
        public static final int noReceiveCodeTitle=2131165244;
        public static final int noReceiveNewPwd=2131165252;
        public static final int noRegisterUser=2131165249;
        public static final int no_network_link=2131165364;
        public static final int no_search_suit_result=2131165371;
        public static final int no_support_voip=2131165428;
        public static final int none_carparpool=2131165360;
        public static final int none_more_carpool=2131165361;
        public static final int notification_calling_content=2131165439;
        public static final int notification_calling_title=2131165438;
        public static final int nowRegister=2131165232;
        public static final int once=2131165394;
        public static final int original_pwd=2131165344;
        public static final int original_pwd_hint=2131165345;
        public static final int overduePrompt=2131165207;
        public static final int own_route=2131165341;
        public static final int pLeaveTime=2131165284;
        public static final int p_prompt=2131165195;
        public static final int passenage=2131165268;
        public static final int passenageNum=2131165285;
        public static final int passengerSearchDriver=2131165205;
        public static final int passenger_carpool_type=2131165390;
        public static final int period=2131165395;
        public static final int petName=2131165226;
        public static final int petNameHint=2131165227;
        public static final int phone_empty=2131165448;
        public static final int proTripTime=2131165302;
        public static final int proTripTimeHint=2131165303;
        public static final int publicCityCarpool=2131165311;
        public static final int publicCityCarpoolMore=2131165312;
        public static final int publicCrossCityCarpool=2131165313;
        public static final int publish=2131165353;
        public static final int publishInfo=2131165290;
        public static final int publishTime=2131165286;
        public static final int publish_carpool=2131165315;
        public static final int registeCity=2131165257;
        public static final int registerCrossCity=2131165259;
        public static final int registerFailed=2131165239;
        public static final int registerSuccess=2131165243;
        public static final int remark=2131165281;
        public static final int remarkHint=2131165282;
        public static final int remark_fill=2131165320;
        public static final int residualSeatNum=2131165270;
        public static final int retry=2131165216;
        public static final int returnDate=2131165209;
        public static final int returnTime=2131165198;
        public static final int role=2131165266;
        public static final int route=2131165274;
        public static final int routeHint=2131165275;
        public static final int route_search=2131165338;
        public static final int saturday=2131165403;
        public static final int save=2131165340;
        public static final int search=2131165355;
        public static final int search_driver=2131165367;
        public static final int search_input_hint=2131165369;
        public static final int search_passenger=2131165368;
        public static final int search_result=2131165370;
        public static final int secret=2131165231;
        public static final int selectHint=2131165300;
        public static final int selectInfo=2131165289;
        public static final int selectReplace=2131165193;
        public static final int select_input_hint_text=2131165475;
        public static final int select_title_text=2131165474;
        public static final int sendCodeFailed=2131165246;
        public static final int sendCoding=2131165248;
        public static final int sendMessage=2131165316;
        public static final int sendNewPwdFailed=2131165255;
        public static final int sendNewPwdSuccess=2131165250;
        public static final int sendingNewPwd=2131165253;
        public static final int server_no_link=2131165366;
        public static final int set=2131165351;
        public static final int setMobileNumHint=2131165242;
        public static final int setPwd=2131165236;
        public static final int setPwdHint=2131165237;
        public static final int set_login_pwd_hint=2131165384;
        public static final int set_pwd=2131165342;
        public static final int sex=2131165228;
        public static final int showPwd=2131165387;
        public static final int show_account_title=2131165449;
        public static final int show_btn_text=2131165471;
        public static final int sina_blog=2131165408;
        public static final int sina_blog_address=2131165409;
        public static final int skip=2131165385;
        public static final int smartDate=2131165304;
        public static final int smartDateHint=2131165305;
        public static final int spy_hint=2131165186;
        public static final int src_phone_empty=2131165473;
        public static final int src_phone_hint_text=2131165470;
        public static final int src_phone_title_text=2131165467;
        public static final int startAndEndCtiy=2131165208;
        public static final int str_voip_regist=2131165472;
        public static final int sub_account_hint_text=2131165458;
        public static final int sub_account_title_text=2131165452;
        public static final int sub_name_hint_text=2131165468;
        public static final int sub_name_title_text=2131165466;
        public static final int sub_token_hint_text=2131165459;
        public static final int sub_token_title_text=2131165453;
        public static final int suiteResult=2131165405;
        public static final int supportIsbound=2131165269;
        public static final int system_search_hint=2131165376;
        public static final int thursday=2131165401;
        public static final int time_selector=2131165392;
        public static final int to=2131165334;
        public static final int toast_call_phone_error=2131165440;
        public static final int total_hint=2131165350;
        public static final int tuesday=2131165399;
        public static final int type=2131165332;
        public static final int update_carpool=2131165314;
        public static final int user_detail=2131165481;
        public static final int user_feedback=2131165356;
        public static final int validateCode=2131165240;
        public static final int version=2131165407;
        public static final int voip_btn_accept_text=2131165421;
        public static final int voip_btn_reject_text=2131165422;
        public static final int voip_btn_voip_text=2131165423;
        public static final int voip_call_back_connect=2131165435;
        public static final int voip_call_back_success=2131165433;
        public static final int voip_call_connect=2131165434;
        public static final int voip_call_fail=2131165431;
        public static final int voip_call_fail_no_cash=2131165437;
        public static final int voip_calling_finish=2131165427;
        public static final int voip_calling_network_instability=2131165432;
        public static final int voip_calling_refuse=2131165436;
        public static final int voip_calling_timeout=2131165430;
        public static final int voip_calling_wait=2131165429;
        public static final int voip_code_hint_text=2131165460;
        public static final int voip_code_title_text=2131165454;
        public static final int voip_number_format=2131165443;
        public static final int voip_pwd_hint_text=2131165461;
        public static final int voip_pwd_title_text=2131165455;
        public static final int voip_talk_dsp_text=2131165424;
        public static final int voip_unknown_num=2131165426;
        public static final int voip_unknown_user=2131165425;
        public static final int web_address=2131165412;
        public static final int web_name=2131165411;
        public static final int wednesday=2131165400;
        public static final int weekday=2131165404;
        public static final int zone=2131165197;
    }
    public static final class style {
        public static final int AppBaseTheme=2131230729;
        public static final int AppTheme=2131230730;
        public static final int ContentOverlay=2131230728;
        public static final int SexCheckBox=2131230725;
        public static final int bigStarStyle=2131230727;
        public static final int cityTextStyle=2131230723;
        public static final int fullScreen=2131230722;
        public static final int load=2131230726;
        public static final int mytheme=2131230720;
        public static final int noTitle=2131230721;
        public static final int searchEditTextStyle=2131230724;
    }
    public static final class suite_inner_item_id {
        public static final int arriveAddrLayout=2134573060;
        public static final int ivPoint=2134573061;
        public static final int ivType=2134573057;
        public static final int ivUnRead=2134573056;
        public static final int tvArriveAddr=2134573062;
        public static final int tvLeaveAddr=2134573058;
        public static final int tvLeaveDate=2134573059;
        public static final int tvLeaveTime=2134573063;
        public static final int tvRoute=2134573064;
    }
    public static final class suite_outside_item_id {
        public static final int ivPoint=2134638596;
        public static final int ivType=2134638593;
        public static final int ivUnRead=2134638592;
        public static final int tvArriveAddr=2134638597;
        public static final int tvLeaveAddr=2134638594;
        public static final int tvLeaveDate=2134638595;
        public static final int tvLeaveTime=2134638598;
        public static final int tvRoute=2134638599;
    }
    public static final class suite_prompt_handle_item_id {
        public static final int ivEdit=2134704128;
        public static final int ivPublish=2134704130;
        public static final int ivSearch=2134704129;
    }
    public static final class suite_result_id {
        public static final int btnUnRead=2134769665;
        public static final int emptyLayout=2134769668;
        public static final int handleLayout=2134769667;
        public static final int lvResults=2134769666;
        public static final int root_layout=2134769664;
    }
    public static final class switch_account_id {
        public static final int btnLogin=2134835204;
        public static final int etLoginId=2134835202;
        public static final int ivSetLoginPoint=2134835203;
        public static final int root_layout=2134835200;
        public static final int tvTitle=2134835201;
    }
    public static final class time_selector_id {
        public static final int btnBack=2134900739;
        public static final int btnNext=2134900741;
        public static final int gvDate=2134900743;
        public static final int gvPeriod=2134900745;
        public static final int gvWeek=2134900742;
        public static final int onceDateLayout=2134900738;
        public static final int periodLayout=2134900744;
        public static final int tvDateInfo=2134900740;
        public static final int tvOnce=2134900736;
        public static final int tvPeriod=2134900737;
    }
    public static final class update_carpool_id {
        public static final int arriveLayout=2135031816;
        public static final int driverBottomLayout=2135031809;
        public static final int etArriveAddr=2135031819;
        public static final int etArriveAddrLayout=2135031817;
        public static final int etFeeShare=2135031827;
        public static final int etLeaveAddr=2135031814;
        public static final int etLeaveAddrLayout=2135031812;
        public static final int etNum=2135031825;
        public static final int etRemark=2135031829;
        public static final int feeShareLayout=2135031826;
        public static final int ivTitle=2135031824;
        public static final int leaveLayout=2135031811;
        public static final int numLayout=2135031823;
        public static final int passengerBottomlayout=2135031810;
        public static final int pbEndSearch=2135031820;
        public static final int pbStartSearch=2135031815;
        public static final int remarkLayout=2135031828;
        public static final int root_layout=2135031808;
        public static final int tvDate=2135031821;
        public static final int tvEndCity=2135031818;
        public static final int tvLeaveTime=2135031822;
        public static final int tvStartCity=2135031813;
    }
    public static final class update_id {
        public static final int ivLogo=2134966272;
        public static final int ivPrompt=2134966275;
        public static final int pbDownload=2134966273;
        public static final int tvProcess=2134966274;
    }
    public static final class update_person_info_id {
        public static final int btnModifyPwd=2135162884;
        public static final int carColorLayout=2135162896;
        public static final int carInfoLayout=2135162893;
        public static final int carNumberLayout=2135162898;
        public static final int carTypeLayout=2135162894;
        public static final int ckbFemale=2135162889;
        public static final int ckbMan=2135162888;
        public static final int ckbUnknow=2135162890;
        public static final int etCarColor=2135162897;
        public static final int etCarNum=2135162899;
        public static final int etCarType=2135162895;
        public static final int etNickName=2135162886;
        public static final int ivHead=2135162881;
        public static final int petNameLayout=2135162885;
        public static final int sexLayout=2135162887;
        public static final int tvDriver=2135162891;
        public static final int tvMobileNum=2135162883;
        public static final int tvPassenger=2135162892;
        public static final int tvPetName=2135162882;
        public static final int tvTitle=2135162880;
    }
    public static final class update_user_info_id {
        public static final int root_layout=2135097344;
    }
    public static final class user_feed_id {
        public static final int root_layout=2135228416;
    }
    public static final class user_feedback_id {
        public static final int etContent=2135293952;
    }
    public static final class week_item_id {
        public static final int tvWeekItem=2135359488;
    }
}
