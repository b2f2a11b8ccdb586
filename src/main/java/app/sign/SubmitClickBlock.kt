/*
 * Submits the password reset and pops the back stack only on success.
 */
package app.sign

import xxx.imrock.wq.app.sign.ResetPasswordFragment

class SubmitClickBlock(private val fragment: ResetPasswordFragment) {

   suspend operator fun invoke() {
       if (fragment.viewModel.submitToResetPassword()) {
           fragment.navController.popBackStack()
       }
   }

}
