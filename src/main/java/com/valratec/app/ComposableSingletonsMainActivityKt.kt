package com.valratec.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances for MainActivity, each registered under its fixed Compose group key.
public object `ComposableSingletons$MainActivityKt` {
  /**
   * The first argument is the Compose group key: content drawn through this wrapper is recorded
   * under it, so changing a key makes Compose treat that content as a new group and drop any state
   * remembered inside it.
   */
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-423402275,
      false, `ComposableSingletons$MainActivityKt$1`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * Class suffixes do not follow property numbers: lambda_2 uses $112 and lambda_10 uses $2. Find
   * a wrapper by the class it references, not by its position or number.
   */
  internal val lambda_2: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(695822892,
      false, `ComposableSingletons$MainActivityKt$112`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_3: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(931903030,
      false, `ComposableSingletons$MainActivityKt$128`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_4: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-609544204,
      false, `ComposableSingletons$MainActivityKt$139`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_5: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(559118217,
      false, `ComposableSingletons$MainActivityKt$150`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_6: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(730231193,
      false, `ComposableSingletons$MainActivityKt$161`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_7: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1012719128,
      false, `ComposableSingletons$MainActivityKt$172`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * A Function2 block takes no receiver and is called with just the Composer and the Int change
   * flags. It can fill any composable slot that needs no layout scope, but not a RowScope or
   * ColumnScope one.
   */
  internal val lambda_8: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1258620589,
      false, `ComposableSingletons$MainActivityKt$183`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_9: Function2<Composer, Int, Unit> =
      composableLambdaInstance(5565566,
      false, `ComposableSingletons$MainActivityKt$194`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * This property references $2 even though it is lambda_10. Renaming or reordering properties
   * leaves the referenced class names unchanged, so keep each property paired with its own
   * INSTANCE.
   */
  internal val lambda_10: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1316824491,
      false, `ComposableSingletons$MainActivityKt$2`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_11: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-775789420,
      false, `ComposableSingletons$MainActivityKt$13`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_12: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-968278872,
      false, `ComposableSingletons$MainActivityKt$24`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_13: Function2<Composer, Int, Unit> =
      composableLambdaInstance(129456488,
      false, `ComposableSingletons$MainActivityKt$35`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_14: Function2<Composer, Int, Unit> =
      composableLambdaInstance(16315409,
      false, `ComposableSingletons$MainActivityKt$46`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_15: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-790970587,
      false, `ComposableSingletons$MainActivityKt$57`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_16: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(2080343418,
      false, `ComposableSingletons$MainActivityKt$68`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_17: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1777330972,
      false, `ComposableSingletons$MainActivityKt$79`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_18: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1678623341,
      false, `ComposableSingletons$MainActivityKt$90`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * A ColumnScope receiver ties this block to Column-like content. Passing it where a RowScope or
   * plain block is expected does not type-check, even though the erased cast would pass.
   */
  internal val lambda_19: Function3<ColumnScope, Composer, Int, Unit> =
      composableLambdaInstance(1209240514,
      false, `ComposableSingletons$MainActivityKt$101`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

  internal val lambda_20: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1749655232,
      false, `ComposableSingletons$MainActivityKt$113`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_21: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-99112563,
      false, `ComposableSingletons$MainActivityKt$119`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_22: Function3<ColumnScope, Composer, Int, Unit> =
      composableLambdaInstance(985198283,
      false, `ComposableSingletons$MainActivityKt$120`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

  internal val lambda_23: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-546370615,
      false, `ComposableSingletons$MainActivityKt$121`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_24: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-298843306,
      false, `ComposableSingletons$MainActivityKt$122`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_25: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1678243335,
      false, `ComposableSingletons$MainActivityKt$123`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_26: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-149805328,
      false, `ComposableSingletons$MainActivityKt$124`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_27: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1353397509,
      false, `ComposableSingletons$MainActivityKt$125`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_28: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1953535056,
      false, `ComposableSingletons$MainActivityKt$126`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_29: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1075893889,
      false, `ComposableSingletons$MainActivityKt$127`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_30: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(921109206,
      false, `ComposableSingletons$MainActivityKt$129`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_31: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(2000121492,
      false, `ComposableSingletons$MainActivityKt$130`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_32: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1591414906,
      false, `ComposableSingletons$MainActivityKt$131`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_33: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-892238872,
      false, `ComposableSingletons$MainActivityKt$132`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_34: Function2<Composer, Int, Unit> =
      composableLambdaInstance(183343550,
      false, `ComposableSingletons$MainActivityKt$133`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_35: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1986931961,
      false, `ComposableSingletons$MainActivityKt$134`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_36: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1230731129,
      false, `ComposableSingletons$MainActivityKt$135`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_37: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1194586615,
      false, `ComposableSingletons$MainActivityKt$136`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_38: Function2<Composer, Int, Unit> =
      composableLambdaInstance(80397255,
      false, `ComposableSingletons$MainActivityKt$137`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_39: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(155616065,
      false, `ComposableSingletons$MainActivityKt$138`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_40: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1522440155,
      false, `ComposableSingletons$MainActivityKt$140`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_41: Function3<ColumnScope, Composer, Int, Unit> =
      composableLambdaInstance(699384788,
      false, `ComposableSingletons$MainActivityKt$141`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

  /**
   * This is the only wrapper in this object with a LazyItemScope receiver, so it can be passed
   * only where a lazy list item's content is expected.
   */
  internal val lambda_42: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-2140023070,
      false, `ComposableSingletons$MainActivityKt$142`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_43: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1749346300,
      false, `ComposableSingletons$MainActivityKt$143`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_44: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(705693901,
      false, `ComposableSingletons$MainActivityKt$144`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_45: Function2<Composer, Int, Unit> =
      composableLambdaInstance(404935784,
      false, `ComposableSingletons$MainActivityKt$145`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_46: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-960693897,
      false, `ComposableSingletons$MainActivityKt$146`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_47: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1754148595,
      false, `ComposableSingletons$MainActivityKt$147`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_48: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-468426876,
      false, `ComposableSingletons$MainActivityKt$148`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_49: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1734168481,
      false, `ComposableSingletons$MainActivityKt$149`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_50: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1346124980,
      false, `ComposableSingletons$MainActivityKt$151`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_51: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-876450491,
      false, `ComposableSingletons$MainActivityKt$152`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_52: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-2142192096,
      false, `ComposableSingletons$MainActivityKt$153`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_53: Function2<Composer, Int, Unit> =
      composableLambdaInstance(712534512,
      false, `ComposableSingletons$MainActivityKt$154`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_54: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1536442017,
      false, `ComposableSingletons$MainActivityKt$155`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_55: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1989408132,
      false, `ComposableSingletons$MainActivityKt$156`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_56: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1721299517,
      false, `ComposableSingletons$MainActivityKt$157`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_57: Function2<Composer, Int, Unit> =
      composableLambdaInstance(111443784,
      false, `ComposableSingletons$MainActivityKt$158`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_58: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-2067779038,
      false, `ComposableSingletons$MainActivityKt$159`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_59: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(313819834,
      false, `ComposableSingletons$MainActivityKt$160`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_60: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-2023561580,
      false, `ComposableSingletons$MainActivityKt$162`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_61: Function2<Composer, Int, Unit> =
      composableLambdaInstance(2028428531,
      false, `ComposableSingletons$MainActivityKt$163`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_62: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1331148322,
      false, `ComposableSingletons$MainActivityKt$164`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_63: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-516167965,
      false, `ComposableSingletons$MainActivityKt$165`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_64: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1297454415,
      false, `ComposableSingletons$MainActivityKt$166`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_65: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-330833794,
      false, `ComposableSingletons$MainActivityKt$167`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_66: Function2<Composer, Int, Unit> =
      composableLambdaInstance(366444352,
      false, `ComposableSingletons$MainActivityKt$168`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_67: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-754243401,
      false, `ComposableSingletons$MainActivityKt$169`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_68: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1978902793,
      false, `ComposableSingletons$MainActivityKt$170`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_69: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1863159264,
      false, `ComposableSingletons$MainActivityKt$171`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_70: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1878713698,
      false, `ComposableSingletons$MainActivityKt$173`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_71: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-2058909683,
      false, `ComposableSingletons$MainActivityKt$174`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_72: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-524408580,
      false, `ComposableSingletons$MainActivityKt$175`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_73: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-876968557,
      false, `ComposableSingletons$MainActivityKt$176`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_74: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-908987827,
      false, `ComposableSingletons$MainActivityKt$177`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_75: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(549691615,
      false, `ComposableSingletons$MainActivityKt$178`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_76: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(492969198,
      false, `ComposableSingletons$MainActivityKt$179`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_77: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1367401741,
      false, `ComposableSingletons$MainActivityKt$180`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_78: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1965940340,
      false, `ComposableSingletons$MainActivityKt$181`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_79: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1080411128,
      false, `ComposableSingletons$MainActivityKt$182`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_80: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(243920983,
      false, `ComposableSingletons$MainActivityKt$184`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_81: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-866156260,
      false, `ComposableSingletons$MainActivityKt$185`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * Keys may be negative, and any Int value is accepted. Only stability between builds matters for
   * keeping remembered state.
   */
  internal val lambda_82: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-869081,
      false, `ComposableSingletons$MainActivityKt$186`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_83: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1323463030,
      false, `ComposableSingletons$MainActivityKt$187`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_84: Function2<Composer, Int, Unit> =
      composableLambdaInstance(213385787,
      false, `ComposableSingletons$MainActivityKt$188`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_85: Function2<Composer, Int, Unit> =
      composableLambdaInstance(2119459852,
      false, `ComposableSingletons$MainActivityKt$189`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_86: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-49578557,
      false, `ComposableSingletons$MainActivityKt$190`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_87: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1891962219,
      false, `ComposableSingletons$MainActivityKt$191`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_88: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1292927834,
      false, `ComposableSingletons$MainActivityKt$192`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_89: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1095965397,
      false, `ComposableSingletons$MainActivityKt$193`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_90: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-2136752283,
      false, `ComposableSingletons$MainActivityKt$195`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_91: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-812420172,
      false, `ComposableSingletons$MainActivityKt$196`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_92: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1057210236,
      false, `ComposableSingletons$MainActivityKt$197`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_93: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(267121875,
      false, `ComposableSingletons$MainActivityKt$198`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_94: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-842955368,
      false, `ComposableSingletons$MainActivityKt$199`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_95: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1385574096,
      false, `ComposableSingletons$MainActivityKt$200`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_96: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-809628490,
      false, `ComposableSingletons$MainActivityKt$201`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_97: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1773939157,
      false, `ComposableSingletons$MainActivityKt$202`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_98: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1040149908,
      false, `ComposableSingletons$MainActivityKt$203`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_99: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-416408492,
      false, `ComposableSingletons$MainActivityKt$204`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * lambda_100 references $3 and lambda_101 references $4. Suffixes 3 to 111 run in order from
   * here on, apart from the ones used earlier in this object.
   */
  internal val lambda_100: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1240800089,
      false, `ComposableSingletons$MainActivityKt$3`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_101: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-152623785,
      false, `ComposableSingletons$MainActivityKt$4`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_102: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1295740002,
      false, `ComposableSingletons$MainActivityKt$5`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_103: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1968242694,
      false, `ComposableSingletons$MainActivityKt$6`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_104: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1748495761,
      false, `ComposableSingletons$MainActivityKt$7`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_105: Function2<Composer, Int, Unit> =
      composableLambdaInstance(600335040,
      false, `ComposableSingletons$MainActivityKt$8`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_106: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-648229015,
      false, `ComposableSingletons$MainActivityKt$9`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_107: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1183529163,
      false, `ComposableSingletons$MainActivityKt$10`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_108: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1976234573,
      false, `ComposableSingletons$MainActivityKt$11`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_109: Function2<Composer, Int, Unit> =
      composableLambdaInstance(497454144,
      false, `ComposableSingletons$MainActivityKt$12`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_110: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1849146338,
      false, `ComposableSingletons$MainActivityKt$14`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_111: Function2<Composer, Int, Unit> =
      composableLambdaInstance(822076267,
      false, `ComposableSingletons$MainActivityKt$15`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_112: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(492732504,
      false, `ComposableSingletons$MainActivityKt$16`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_113: Function3<ColumnScope, Composer, Int, Unit> =
      composableLambdaInstance(1218384095,
      false, `ComposableSingletons$MainActivityKt$17`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

  internal val lambda_114: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(19496854,
      false, `ComposableSingletons$MainActivityKt$18`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_115: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1518401018,
      false, `ComposableSingletons$MainActivityKt$19`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_116: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-583058123,
      false, `ComposableSingletons$MainActivityKt$20`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_117: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1636418643,
      false, `ComposableSingletons$MainActivityKt$21`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_118: Function2<Composer, Int, Unit> =
      composableLambdaInstance(38688647,
      false, `ComposableSingletons$MainActivityKt$22`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_119: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-715123179,
      false, `ComposableSingletons$MainActivityKt$23`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_120: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1186859977,
      false, `ComposableSingletons$MainActivityKt$25`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_121: Function3<ColumnScope, Composer, Int, Unit> =
      composableLambdaInstance(-1436074955,
      false, `ComposableSingletons$MainActivityKt$26`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

  internal val lambda_122: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1420165567,
      false, `ComposableSingletons$MainActivityKt$27`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_123: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1892093782,
      false, `ComposableSingletons$MainActivityKt$28`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_124: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1393605671,
      false, `ComposableSingletons$MainActivityKt$29`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_125: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1943335998,
      false, `ComposableSingletons$MainActivityKt$30`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_126: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(706301205,
      false, `ComposableSingletons$MainActivityKt$31`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_127: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1886890562,
      false, `ComposableSingletons$MainActivityKt$32`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_128: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1398507949,
      false, `ComposableSingletons$MainActivityKt$33`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_129: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-403393770,
      false, `ComposableSingletons$MainActivityKt$34`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_130: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-2097863471,
      false, `ComposableSingletons$MainActivityKt$36`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_131: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-736908455,
      false, `ComposableSingletons$MainActivityKt$37`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_132: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(2115908349,
      false, `ComposableSingletons$MainActivityKt$38`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_133: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1882365052,
      false, `ComposableSingletons$MainActivityKt$39`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_134: Function2<Composer, Int, Unit> =
      composableLambdaInstance(2062763483,
      false, `ComposableSingletons$MainActivityKt$40`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_135: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1803831150,
      false, `ComposableSingletons$MainActivityKt$41`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_136: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1667325331,
      false, `ComposableSingletons$MainActivityKt$42`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_137: Function2<Composer, Int, Unit> =
      composableLambdaInstance(843514516,
      false, `ComposableSingletons$MainActivityKt$43`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_138: Function2<Composer, Int, Unit> =
      composableLambdaInstance(19703701,
      false, `ComposableSingletons$MainActivityKt$44`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_139: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(129983041,
      false, `ComposableSingletons$MainActivityKt$45`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_140: Function2<Composer, Int, Unit> =
      composableLambdaInstance(792957091,
      false, `ComposableSingletons$MainActivityKt$47`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_141: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1186753191,
      false, `ComposableSingletons$MainActivityKt$48`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_142: Function2<Composer, Int, Unit> =
      composableLambdaInstance(647151981,
      false, `ComposableSingletons$MainActivityKt$49`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_143: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1389159132,
      false, `ComposableSingletons$MainActivityKt$50`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_144: Function3<ColumnScope, Composer, Int, Unit> =
      composableLambdaInstance(-2055532491,
      false, `ComposableSingletons$MainActivityKt$51`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

  internal val lambda_145: Function3<ColumnScope, Composer, Int, Unit> =
      composableLambdaInstance(2127281585,
      false, `ComposableSingletons$MainActivityKt$52`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

  internal val lambda_146: Function3<ColumnScope, Composer, Int, Unit> =
      composableLambdaInstance(-600554611,
      false, `ComposableSingletons$MainActivityKt$53`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

  internal val lambda_147: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-936280179,
      false, `ComposableSingletons$MainActivityKt$54`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_148: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-77481265,
      false, `ComposableSingletons$MainActivityKt$55`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_149: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(9567974,
      false, `ComposableSingletons$MainActivityKt$56`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_150: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-179544967,
      false, `ComposableSingletons$MainActivityKt$58`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_151: Function3<ColumnScope, Composer, Int, Unit> =
      composableLambdaInstance(-677117006,
      false, `ComposableSingletons$MainActivityKt$59`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

  internal val lambda_152: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1214568437,
      false, `ComposableSingletons$MainActivityKt$60`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_153: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-212048315,
      false, `ComposableSingletons$MainActivityKt$61`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_154: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(573940884,
      false, `ComposableSingletons$MainActivityKt$62`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_155: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1808425817,
      false, `ComposableSingletons$MainActivityKt$63`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_156: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1866408090,
      false, `ComposableSingletons$MainActivityKt$64`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_157: Function3<ColumnScope, Composer, Int, Unit> =
      composableLambdaInstance(813451699,
      false, `ComposableSingletons$MainActivityKt$65`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

  internal val lambda_158: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(276000268,
      false, `ComposableSingletons$MainActivityKt$66`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_159: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1278520390,
      false, `ComposableSingletons$MainActivityKt$67`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_160: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(2064509589,
      false, `ComposableSingletons$MainActivityKt$69`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_161: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-995972774,
      false, `ComposableSingletons$MainActivityKt$70`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_162: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-937990501,
      false, `ComposableSingletons$MainActivityKt$71`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_163: Function3<ColumnScope, Composer, Int, Unit> =
      composableLambdaInstance(-1990946892,
      false, `ComposableSingletons$MainActivityKt$72`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

  internal val lambda_164: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1766568973,
      false, `ComposableSingletons$MainActivityKt$73`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_165: Function3<ColumnScope, Composer, Int, Unit> =
      composableLambdaInstance(-500378187,
      false, `ComposableSingletons$MainActivityKt$74`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

  internal val lambda_166: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1037829618,
      false, `ComposableSingletons$MainActivityKt$75`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_167: Function3<ColumnScope, Composer, Int, Unit> =
      composableLambdaInstance(990190518,
      false, `ComposableSingletons$MainActivityKt$76`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

  internal val lambda_168: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(452739087,
      false, `ComposableSingletons$MainActivityKt$77`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_169: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1455259209,
      false, `ComposableSingletons$MainActivityKt$78`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_170: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-2053718888,
      false, `ComposableSingletons$MainActivityKt$80`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_171: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-819233955,
      false, `ComposableSingletons$MainActivityKt$81`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_172: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-761251682,
      false, `ComposableSingletons$MainActivityKt$82`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_173: Function3<ColumnScope, Composer, Int, Unit> =
      composableLambdaInstance(-1814208073,
      false, `ComposableSingletons$MainActivityKt$83`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

  internal val lambda_174: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1943307792,
      false, `ComposableSingletons$MainActivityKt$84`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_175: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(43593379,
      false, `ComposableSingletons$MainActivityKt$85`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_176: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1435569607,
      false, `ComposableSingletons$MainActivityKt$86`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_177: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1635373747,
      false, `ComposableSingletons$MainActivityKt$87`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_178: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-558820338,
      false, `ComposableSingletons$MainActivityKt$88`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_179: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1171155224,
      false, `ComposableSingletons$MainActivityKt$89`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_180: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-676920151,
      false, `ComposableSingletons$MainActivityKt$91`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_181: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1310536060,
      false, `ComposableSingletons$MainActivityKt$92`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_182: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1698082540,
      false, `ComposableSingletons$MainActivityKt$93`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_183: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(2119617041,
      false, `ComposableSingletons$MainActivityKt$94`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_184: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-433850272,
      false, `ComposableSingletons$MainActivityKt$95`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_185: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-592836827,
      false, `ComposableSingletons$MainActivityKt$96`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_186: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1298074987,
      false, `ComposableSingletons$MainActivityKt$97`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_187: Function2<Composer, Int, Unit> =
      composableLambdaInstance(74091148,
      false, `ComposableSingletons$MainActivityKt$98`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_188: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1096876302,
      false, `ComposableSingletons$MainActivityKt$99`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_189: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-942587185,
      false, `ComposableSingletons$MainActivityKt$100`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_190: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1558604466,
      false, `ComposableSingletons$MainActivityKt$102`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_191: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1021135757,
      false, `ComposableSingletons$MainActivityKt$103`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_192: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1934084074,
      false, `ComposableSingletons$MainActivityKt$104`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_193: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1132276639,
      false, `ComposableSingletons$MainActivityKt$105`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_194: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-134240452,
      false, `ComposableSingletons$MainActivityKt$106`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_195: Function2<Composer, Int, Unit> =
      composableLambdaInstance(183359345,
      false, `ComposableSingletons$MainActivityKt$107`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_196: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1663335928,
      false, `ComposableSingletons$MainActivityKt$108`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_197: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1193489479,
      false, `ComposableSingletons$MainActivityKt$109`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_198: Function2<Composer, Int, Unit> =
      composableLambdaInstance(2109174163,
      false, `ComposableSingletons$MainActivityKt$110`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_199: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1780659742,
      false, `ComposableSingletons$MainActivityKt$111`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_200: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1206703183,
      false, `ComposableSingletons$MainActivityKt$114`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_201: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-375128213,
      false, `ComposableSingletons$MainActivityKt$115`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_202: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1018818090,
      false, `ComposableSingletons$MainActivityKt$116`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_203: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1348538991,
      false, `ComposableSingletons$MainActivityKt$117`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * A new wrapper needs its own property, key and INSTANCE. It is built with all the others on
   * first access to this object, never lazily on its own.
   */
  internal val lambda_204: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1355564096,
      false, `ComposableSingletons$MainActivityKt$118`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
}
